/*
 * Builds launch UI 7 from the stored cross-promotion JSON. onCreateView reads the arguments,
 * inflates the layout and hands it to layoutInit, which either hides the game area or turns each
 * game from loadGames into a clickable card. A card click looks up that game's link in the adapter
 * and opens it in a new web page. The close button runs close, which notifies the launch UI
 * listener with the requestId read in onCreateView and then finishes.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.control.slider.CrossPromotionAdapter;
import com.fenvozo.stovesdk.control.slider.LoaderInfo;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Launch UI 7: a popup with cards of other games (the cross-promotion list the SDK stored after
 * setCharacter) and a close button. Arguments: "request_id", "hide_other_game" (hides the cards).
 * Closing reports "Closed UI - 7" itself, since StoveActivity.onDestroy skips UI 7.
 */
public class CrossPromotionFragment extends StoveCoreFragment {

    private static final String TAG = "CrossPromotionFragment";
    private static final int UI_NUM = 7;

    /**
     * Null when the fragment has no arguments; close then reports a null request id.
     */
    private String requestId;
    private boolean hideOtherGame;

    /**
     * Stays null when hideOtherGame is set, since layoutInit returns before creating it.
     */
    private CrossPromotionAdapter<LoaderInfo> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments both fields keep their defaults: requestId is null and hideOtherGame
        // is false, so the cards are shown.
        if (getArguments() != null) {
            requestId = getArguments().getString("request_id");
            hideOtherGame = getArguments().getBoolean("hide_other_game", false);
        }

        View v = inflater.inflate(R.layout.fragment_cross_promotion, container, false);
        layoutInit(v);

        return v;
    }

    private void layoutInit(View v) {
        Button btClose = (Button) v.findViewById(R.id.bt_cross_promotion_close);
        btClose.setOnClickListener(new StoveSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                close();
            }
        });

        // Hiding the title and the scroll view and returning early means loadGames is never read
        // and no card is created.
        if (hideOtherGame) {
            v.findViewById(R.id.tv_cross_promotion_title).setVisibility(View.GONE);
            v.findViewById(R.id.sv_cross_promotion).setVisibility(View.GONE);
            return;
        }

        LinearLayout llCards = (LinearLayout) v.findViewById(R.id.ll_cross_promotion);
        final List<LoaderInfo> games = loadGames();
        mAdapter = new CrossPromotionAdapter<LoaderInfo>(getActivity(), R.layout.cell_cross_promotion, games);

        // Each card comes from the adapter's getView with no view to recycle and is added straight
        // into the linear layout, so every card exists at once.
        for (int i = 0; i < games.size(); i++) {
            View card = mAdapter.getView(i, null, llCards);
            // Captured per card so the click handler reads that game's extra. The key is the
            // game's index in the JSON array, not in games: with the second of three games lacking
            // an image, the keys are "0" and "2".
            final String loadKey = games.get(i).getLoadKey();
            card.setOnClickListener(new StoveSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The link is looked up under "<loadKey>#gotoUrl"; a missing one is dropped by
                    // openGame.
                    openGame((String) mAdapter.getExtra(loadKey + "#gotoUrl"));
                }
            });
            llCards.addView(card);
        }
    }

    /**
     * Reads the stored cross-promotion result (JSON) and takes its array of games, each
     * {game_name, thumbnail_img, link}. Games without an image are left out.
     */
    private List<LoaderInfo> loadGames() {
        List<LoaderInfo> games = new ArrayList<LoaderInfo>();
        String result = StoveShare.getCrossPromotionResult(getActivity());
        if (StoveUtils.isNull(result)) {
            return games;
        }

        try {
            JsonObject object = JsonParser.parseString(result).getAsJsonObject();
            // Only the first entry whose value is an array is used. The break after its loop skips
            // any later arrays, and non-array entries before it are passed over.
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (!entry.getValue().isJsonArray()) {
                    continue;
                }
                JsonArray array = entry.getValue().getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // An element that is not an object throws here. The catch below then keeps the
                    // games already added, so a bad element cuts the list short instead of
                    // emptying it.
                    JsonObject game = array.get(i).getAsJsonObject();
                    // A JSON null thumbnail counts as missing, so such a game is left out just
                    // like one without the key.
                    if (game.has("thumbnail_img") && !game.get("thumbnail_img").isJsonNull()) {
                        games.add(new LoaderInfo(String.valueOf(i), game.get("thumbnail_img").getAsString(), game));
                    }
                }
                break;
            }
        } catch (Exception e) {
            StoveLogger.e(TAG, "Cross promotion parsing error.", e);
        }
        return games;
    }

    private void openGame(String url) {
        // A link for which StoveUtils.isNull holds does nothing, and a link that cannot be opened
        // is only logged, so a bad entry does not crash the popup.
        if (StoveUtils.isNull(url)) {
            return;
        }
        try {
            StoveUtils.openNewWebPage(getActivity(), url);
        } catch (Exception e) {
            StoveLogger.e(TAG, "Invalid Url : " + url, e);
        }
    }

    /**
     * Ends the screen (close button, back key) and reports the launch UI as closed.
     */
    public void close() {
        StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI - " + UI_NUM);
        // The notification goes out before finish, carrying code 0 and the request id of this
        // launch.
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - " + UI_NUM, UI_NUM));
        finish();
    }
}
