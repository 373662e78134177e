package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.google.gson.JsonArray;

public class CrossPromotionResult extends BaseResult {
    // The games to promote: {game_name, thumbnail_img, link}
    private JsonArray promotion_list;

    /** The whole result as JSON: StoveShare keeps it for the cross-promotion screen. */
    @Override
    public String toString() {
        return StoveGson.gson.toJson(this);
    }
}
