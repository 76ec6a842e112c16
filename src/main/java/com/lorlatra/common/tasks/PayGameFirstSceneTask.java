/*
 * On the main thread, tells the pay manager that the game's first scene has finished loading and
 * passes it the game Activity. The dispatcher skips the task when no game template exists. run
 * also skips the call when the Activity is missing or finishing.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.CurrentMainThreadTask;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.game.MainGameAct;

/**
 *  功能介绍：游戏第一帧加载进来Task
 */
public class PayGameFirstSceneTask extends CurrentMainThreadTask {
    private final static String TAG = "GameTask-" + PayGameFirstSceneTask.class.getSimpleName();
    @Override
    public void run() {
        MainGameAct mGameTemplate = (MainGameAct) ActManager.getInstance().getGameTemplate();
        // Without a live Activity the pay manager is not notified for this task, and no log line
        // is written.
        if(mGameTemplate!=null && mGameTemplate.getAct()!=null && !mGameTemplate.getAct().isFinishing()){
            PayManagerTemplate.getInstance().initInGameFirstSceneLoadEnd(mGameTemplate.getAct());
            DBTLogger.LogD(TAG, "游戏第一帧调用，通知支付");
        }
    }

    @Override
    protected boolean getCanRunCondition() {
        return ActManager.getInstance().getGameTemplate()!=null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DBTLogger.LogD("TaskerDispatcher", "Meet condition of skip task，【" + mName + "】.");
    }
}
