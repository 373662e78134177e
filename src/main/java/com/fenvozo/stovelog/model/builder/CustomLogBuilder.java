/*
 * Builds a custom-action Event: on top of the base fields it takes a custom action type, a numeric
 * simple value and two categories. build() moves the content of the standard action info into a
 * CustomActionInfo and leaves the action info null.
 */
package com.fenvozo.stovelog.model.builder;

import com.fenvozo.stovelog.model.data.CustomActionInfo;
import com.fenvozo.stovelog.model.data.Event;

public class CustomLogBuilder extends BaseLogBuilder {
    // CustomLog
    private String customActionType = null;
    private float actionSimpleValue = 0f;
    private CustomActionInfo customAction = null;
    private String category1 = null;
    private String category2 = null;

    // CustomLog
    @Override
    public CustomLogBuilder setCustomActionType(String customActionType) {
        this.customActionType = customActionType;
        return this;
    }
    @Override
    public CustomLogBuilder setActionSimpleValue(float actionSimpleValue) {
        this.actionSimpleValue = actionSimpleValue;
        return this;
    }

    public CustomLogBuilder setCustomAction(CustomActionInfo customAction) {
        this.customAction = customAction;
        return this;
    }

    public CustomLogBuilder setCategory1(String category1) {
        this.category1 = category1;
        return this;
    }

    public CustomLogBuilder setCategory2(String category2) {
        this.category2 = category2;
        return this;
    }

    @Override
    public Event build() {
        Event collectedLog = super.build();
        // With no explicit CustomActionInfo, the base action info is copied by a Gson round trip,
        // so fields with matching JSON names carry over. The action type then comes from
        // setCustomActionType, not setActionType, and the simple value is turned into text, e.g.
        // 2.5f becomes "2.5".
        if(customAction == null) {
            // ActionInfo 내용을 CustomActionInfo로 복사
            CustomActionInfo customActionInfo = gson.fromJson(gson.toJson(collectedLog.getAction_info()), CustomActionInfo.class);
            customActionInfo.setAction_type(customActionType == null ? "" : customActionType);
            customActionInfo.setAction_simple_value(actionSimpleValue+"");
            customActionInfo.setAction_category1(category1);
            customActionInfo.setAction_category2(category2);

            collectedLog.setCustom_action_info(customActionInfo);
        }
        else{
            collectedLog.setCustom_action_info(customAction);
        }
        collectedLog.setAction_info(null);
        return collectedLog;
    }
}
