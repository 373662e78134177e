/*
 * Builds a level-up Event from the base fields and always sets the action type to "levelup",
 * overriding any value given to setActionType.
 */
package com.fenvozo.stovelog.model.builder;

import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.Event;

public class LevelUpLogBuilder extends BaseLogBuilder {

    @Override
    public Event build() {
        Event collectedLog = super.build();
        ActionInfo actionInfo = collectedLog.getAction_info();
        actionInfo.setAction_type("levelup");
        collectedLog.setAction_info(actionInfo);
        return collectedLog;
    }
}
