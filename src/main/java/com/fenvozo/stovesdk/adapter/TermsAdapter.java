/*
 * Backs a ListView of term rows followed by one extra trailing "agree to all" row, building every
 * row's views in code in a landscape or portrait form. setTermList must be called before the list
 * binds rows, because getCount and getView read the list; it also records whether any term carries
 * push or night-push consent. Each checkbox shares one listener. It finds its term through the
 * position stored in the checkbox tag, updates that TermModel's agree flag, and reports push
 * consent through OnServiceTermAgreeListener or with a toast. It then scrolls ahead and calls
 * checkTermsAgree, which recomputes the all-agree row and whether every required term is agreed.
 */
package com.fenvozo.stovesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.models.TermModel;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TermsAdapter extends BaseAdapter {
    private Activity mActivity;
    private Context mContext;
    private ArrayList<TermModel> mTermList;
    /**
     * State shown by the trailing all-agree row's checkbox. It is kept in sync by setAllAgreeClick
     * and checkTermsAgree.
     */
    private boolean mIsAllAgree = false;
    /**
     * Read only when a row view is first created, so rows already being recycled keep the layout
     * they were built with.
     */
    private boolean isLandscape;
    private boolean isLoad = false;

    /**
     * These flags are only ever set to true in setTermList and never cleared, so they accumulate
     * across repeated calls.
     */
    private boolean mHasTermPushAgree = false;
    private boolean mHasTermNightAgree = false;

    public TermsAdapter(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
        mIsAllAgree = false;
        isLoad = false;
    }

    /**
     * Shows push and night-push on/off messages together in a single toast, each stamped with the
     * current time formatted by the resource date pattern. It is used instead of the onPushAgree
     * callback when both kinds of consent apply at once.
     */
    public void termsAllPushAgreeToast(boolean isChecked) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat(mActivity.getString(R.string.useragree_date_format));
        String nowDatetime = mDateFormat.format(new Date());
        if (isChecked) {
            String push = mActivity.getString(R.string.useragree_alert_push_pushagree_on, nowDatetime);
            String nigthPush = mActivity.getString(R.string.useragree_alert_push_nightpushagree_on, nowDatetime);
            String msg = push + "\n\n" + nigthPush;
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            String push = mActivity.getString(R.string.useragree_alert_push_pushagree_off, nowDatetime);
            String nigthPush = mActivity.getString(R.string.useragree_alert_push_nightpushagree_off, nowDatetime);
            String msg = push + "\n\n" + nigthPush;
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * termList must be non-null because it is iterated at once. Type 4 sets the flags from its own
     * include fields, type 6 sets the push flag, and type 7 sets the night flag. For example, a
     * type 4 term with push "Y" and night "N" plus a type 7 term leaves both flags true.
     */
    public void setTermList(ArrayList<TermModel> termList) {
        mTermList = termList;
        for (TermModel model : mTermList) {
            if (model.getTerm_type() == 4L) {
                if ("Y".equals(model.getInclude_push_term_yn())) {
                    mHasTermPushAgree = true;
                }
                if ("Y".equals(model.getInclude_night_push_term_yn())) {
                    mHasTermNightAgree = true;
                }
            }
            if (model.getTerm_type() == 6L) {
                mHasTermPushAgree = true;
            }
            if (model.getTerm_type() == 7L) {
                mHasTermNightAgree = true;
            }
        }
        isLoad = true;
    }

    public boolean isLoad() {
        return isLoad;
    }

    @Deprecated
    public ArrayList<TermModel> getTermModelList() {
        return mTermList;
    }

    @Override
    public int getCount() {
        // One row more than the term count. With 3 terms, positions 0 to 2 are terms and position
        // 3 is the all-agree row.
        return mTermList.size() + 1;
    }

    @Override
    public TermModel getItem(int position) {
        // Valid only for positions below the term count, because the all-agree row has no
        // TermModel.
        return mTermList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets its holder stored under its own tag key, so the position and data tags
        // set later on child views do not collide with it.
        if (convertView == null) {
            holder = new ViewHolder();
            if (isLandscape) {
                convertView = createLandscapeAdapterView(holder);
            } else {
                convertView = createPortrateAdapterView(holder);
            }
            convertView.setTag(R.id.tag_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }

        // The position tag lets the single shared listener map a recycled checkbox back to its
        // current row. The listener is detached before setChecked so restoring state does not fire
        // onCheckedChanged, and it is reattached at the end.
        holder.tbCheckbox.setTag(R.id.tag_position, new Integer(position));
        holder.tbCheckbox.setOnCheckedChangeListener(null);

        // Trailing all-agree row: orange bold title and no detail link. GONE removes the link's
        // space so the title can use the full width.
        if (position == mTermList.size()) {
            holder.tbCheckbox.setChecked(mIsAllAgree);
            holder.tvTermTitle.setTextColor(Color.parseColor("#f0562d"));
            holder.tvTermTitle.setPaintFlags(holder.tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            holder.tvTermTitle.setText(R.string.useragree_ui_button_allagree);
            holder.tbCheckbox.setChecked(mIsAllAgree);

            holder.btDetail.setText("");
            holder.btDetail.setVisibility(View.GONE);

        } else {

            TermModel termModel = mTermList.get(position);
            holder.tbCheckbox.setChecked(termModel.isAgree());

            String subTitle = termModel.getTitle_sub();

            // The subtitle is appended in parentheses, coloured red and set 3 px smaller than the
            // title. For example, "Privacy" plus "required" becomes "Privacy(required)", with the
            // spans covering indexes 7 to 17.
            SpannableStringBuilder ssbTitle = new SpannableStringBuilder(termModel.getTitle());
            int startIdx = ssbTitle.length();
            if(!TextUtils.isEmpty(subTitle)) {
                ssbTitle.append("(").append(subTitle).append(")");
                ssbTitle.setSpan(new ForegroundColorSpan(Color.RED), startIdx, ssbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssbTitle.setSpan(new AbsoluteSizeSpan(Math.round(holder.tvTermTitle.getTextSize()-3)), startIdx, ssbTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.tvTermTitle.setText(ssbTitle);
            holder.tvTermTitle.setTextColor(Color.parseColor("#333333"));
            holder.tvTermTitle.setPaintFlags(holder.tvTermTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            SpannableString content = new SpannableString(mContext.getString(R.string.useragree_ui_button_agreedetail));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.btDetail.setText(content);
            // INVISIBLE, unlike GONE, keeps the link's width, so titles stay aligned whether or
            // not a term has a URL.
            holder.btDetail.setVisibility(TextUtils.isEmpty(termModel.getTerm_url()) ? View.INVISIBLE : View.VISIBLE);
            holder.btDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is read from the view tag instead of being captured, and that tag
                    // is refreshed on every bind, so a recycled row reports its current term.
                    TermModel model = (TermModel) v.getTag(R.id.tag_data);
                    if (mListener != null) {
                        mListener.onTermDetail(model);
                    }
                }
            });

            holder.btDetail.setTag(R.id.tag_data, termModel);
        }
        holder.tbCheckbox.setOnCheckedChangeListener(mCheckedListener);
        return convertView;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }


    class ViewHolder {
        ScalableLayout lvParent;
        ToggleButton tbCheckbox;
        TextView tvTermTitle;
        TextView btDetail;
    }

    /**
     * Landscape row laid out on a 530×42 design grid: the checkbox sits at (20,9) sized 24×24, and
     * the text area starts at x=51, 459 wide and full height. Text sizes are in pixels times the
     * scale truncated to int; a scale of 2.7 becomes 2, giving 26 px for the link and 30 px for
     * the title.
     */
    private View createLandscapeAdapterView(ViewHolder holder) {
        float termsHeight = 42f;
        float termsWidth = 530f;
        ScalableLayout slBody = new ScalableLayout(mContext, termsWidth, termsHeight);
        holder.lvParent = slBody;
        int scale = (int) slBody.getScale(mActivity);

        {
            holder.tbCheckbox = new ToggleButton(mContext);
            holder.tbCheckbox.setId(R.id.tb_terms);
            holder.tbCheckbox.setTextOff("");
            holder.tbCheckbox.setTextOn("");
            holder.tbCheckbox.setBackgroundResource(R.drawable.tb_agree);

            if (null != holder.tbCheckbox)
                slBody.addView(holder.tbCheckbox, 20, 9, 24, 24);
        }

        RelativeLayout textBody = new RelativeLayout(mContext);
        {
            if (null != textBody) {
                slBody.addView(textBody, 51, 0, 459, termsHeight);
            }
        }

        // The link text uses #f0562d while pressed and #666666 otherwise.
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, //1
                        new int[]{} // 2
                },
                new int[]{
                        Color.parseColor("#f0562d"), // 1
                        Color.parseColor("#666666") // 2
                }
        );
        RelativeLayout.LayoutParams btDetailParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btDetailParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        holder.btDetail = new TextView(mContext);
        {
            holder.btDetail.setId(R.id.bt_detail);
            holder.btDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.btDetail.setTextColor(stateList);
            holder.btDetail.setBackgroundColor(Color.TRANSPARENT);
            holder.btDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * scale);

            if (null != holder.btDetail)
                textBody.addView(holder.btDetail, btDetailParam);
        }

        // Anchoring the title left of the link makes long titles wrap within their two lines
        // instead of running under the link.
        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        termsParam.addRule(RelativeLayout.LEFT_OF, holder.btDetail.getId());
        // A raw pixel margin, not multiplied by the scale. The portrait layout uses a right margin
        // instead.
        termsParam.leftMargin = 10;

        holder.tvTermTitle = new TextView(mContext);
        {
            holder.tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
            holder.tvTermTitle.setLines(2);
            holder.tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);

            if (null != holder.tvTermTitle)
                textBody.addView(holder.tvTermTitle, termsParam);
        }

        return slBody;
    }

    /**
     * Portrait row on a 320×48 design grid: the checkbox sits at (15,12), and the text area starts
     * at x=46 and is 259 wide. Otherwise it is built the same way as the landscape row.
     */
    private View createPortrateAdapterView(ViewHolder holder) {
        float termsWidth = 320;
        float termsHeight = 48;
        ScalableLayout slBody = new ScalableLayout(mContext, termsWidth, termsHeight);
        holder.lvParent = slBody;
        int scale = (int) slBody.getScale(mActivity);
        {
            holder.tbCheckbox = new ToggleButton(mContext);
            holder.tbCheckbox.setId(R.id.tb_terms);
            holder.tbCheckbox.setTextOff("");
            holder.tbCheckbox.setTextOn("");
            holder.tbCheckbox.setBackgroundResource(R.drawable.tb_agree);

            if (null != holder.tbCheckbox)
                slBody.addView(holder.tbCheckbox, 15, 12, 24, 24);
        }
        RelativeLayout textBody = new RelativeLayout(mContext);
        {
            if (null != textBody) {
                slBody.addView(textBody, 46, 0, 259, termsHeight);
            }
        }

        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, //1
                        new int[]{} // 2
                },
                new int[]{
                        Color.parseColor("#f0562d"), // 1
                        Color.parseColor("#666666") // 2
                }
        );
        RelativeLayout.LayoutParams btDetailParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btDetailParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        holder.btDetail = new TextView(mContext);
        {
            holder.btDetail.setId(R.id.bt_detail);
            holder.btDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.btDetail.setTextColor(stateList);
            holder.btDetail.setBackgroundColor(Color.TRANSPARENT);
            holder.btDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * scale);

            if (null != holder.btDetail)
                textBody.addView(holder.btDetail, btDetailParam);
        }

        RelativeLayout.LayoutParams termsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        termsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        termsParam.addRule(RelativeLayout.LEFT_OF, holder.btDetail.getId());
        termsParam.rightMargin = 10;

        holder.tvTermTitle = new TextView(mContext);
        {
            holder.tvTermTitle.setGravity(Gravity.CENTER_VERTICAL);
            holder.tvTermTitle.setLines(2);
            holder.tvTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);

            if (null != holder.tvTermTitle)
                textBody.addView(holder.tvTermTitle, termsParam);
        }

        return slBody;
    }

    /**
     * Sets every term to the same state and rebinds all rows. No per-term push callbacks fire
     * here; the caller handles push reporting.
     */
    private void setAllAgreeClick(boolean isAllAgree) {
        mIsAllAgree = isAllAgree;
        for (TermModel model : mTermList) {
            model.setAgree(isAllAgree);
        }
        notifyDataSetChanged();
    }

    /**
     * isAllTermsAgree is true only if every term is agreed, and isCompulsionAgree is true if every
     * term whose require flag is "Y" is agreed; an empty list yields true for both. For example, a
     * required A agreed with an optional B not agreed gives false and true. The list is rebound
     * only when the all-agree state changes, but the listener is told on every call.
     */
    public void checkTermsAgree() {
        if (mTermList == null) {
            return;
        }
        boolean isAllTermsAgree = true;
        boolean isCompulsionAgree = true;
        for (TermModel model : mTermList) {
            if ("Y".equals(model.getRequire_yn()) && !model.isAgree()) {
                isCompulsionAgree = false;
            }
            if (!model.isAgree()) {
                isAllTermsAgree = false;
            }
        }

        if (isAllTermsAgree != mIsAllAgree) {
            mIsAllAgree = isAllTermsAgree;
            this.notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.onAllAgreement(isCompulsionAgree);
        }
    }

    private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = (Integer) buttonView.getTag(R.id.tag_position);

            // For the all-agree row, push reporting depends on the flags from setTermList: both
            // flags show the toast, only the push flag calls onPushAgree(checked, true, false),
            // only the night flag calls it with true as the last argument, and with neither flag
            // nothing is reported.
            if (pos == mTermList.size()) {
                setAllAgreeClick(isChecked);

                if (mHasTermPushAgree && mHasTermNightAgree) {
                    termsAllPushAgreeToast(isChecked);
                } else if (mHasTermPushAgree) {
                    if (mListener != null) mListener.onPushAgree(isChecked, true, false);
                } else if (mHasTermNightAgree) {
                    if (mListener != null) mListener.onPushAgree(isChecked, true, true);
                }
            } else {
                TermModel termModel = mTermList.get(pos);
                termModel.setAgree(isChecked);

                long termType = termModel.getTerm_type();
                // A type 4 term follows the same pattern, but uses its own include fields rather
                // than the adapter-wide flags.
                if (termType == 4L) {

                    if("Y".equals(termModel.getInclude_night_push_term_yn())
                            && "Y".equals(termModel.getInclude_push_term_yn())) {

                        termsAllPushAgreeToast(isChecked);

                    } else {
                        if ("Y".equals(termModel.getInclude_push_term_yn())) {
                            if (mListener != null) mListener.onPushAgree(isChecked, true, false);
                        } else {
                            if ("Y".equals(termModel.getInclude_night_push_term_yn())) {
                                if (mListener != null) mListener.onPushAgree(isChecked, true, true);
                            }
                        }
                    }
                } else if (termType == 6L || termType == 7L) {
                    if (mListener != null) {
                        // The last argument is true only for type 7, marking night push.
                        mListener.onPushAgree(isChecked, true, termType == 7L);
                    }
                }
            }

            // scroll so the next term row comes into view
            if (isChecked) {
                try {
                    // Aims two rows past the checked one, clamped to getCount. With 5 terms (count
                    // 6), checking row 2 targets 4, while checking the all-agree row at 5 gives 7,
                    // which is clamped to 6.
                    int scrollPos = pos + 2;
                    if (scrollPos > getCount()) {
                        scrollPos = getCount();
                    }
                    // Walks from the checkbox up through the row layout to the list. Any failure
                    // on the way, such as a cast that does not hold, is caught and printed, and
                    // the scroll is skipped.
                    ListView lv = (ListView) buttonView.getParent().getParent();
                    lv.smoothScrollToPosition(scrollPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after the model updates, so the all-agree row and the required-terms callback
            // reflect this change. After an all-agree click, mIsAllAgree already matches, so no
            // second rebind occurs.
            checkTermsAgree();
        }
    };

    /**
     * May be null; every call site checks it first.
     */
    private OnServiceTermAgreeListener mListener;

    public void setOnServiceTermAgreeListener(OnServiceTermAgreeListener listener) {
        mListener = listener;
    }

    /**
     * onAllAgreement receives whether all required terms are agreed, not all terms. In
     * onPushAgree, fromTerms is always true from this adapter, and isNightPush separates the two
     * kinds of consent.
     */
    public interface OnServiceTermAgreeListener {
        void onAllAgreement(boolean isAllAgree);

        void onPushAgree(boolean isAgree, boolean fromTerms, boolean isNightPush);

        void onTermDetail(TermModel model);
    }
}
