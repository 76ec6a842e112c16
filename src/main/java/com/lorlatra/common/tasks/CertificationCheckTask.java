/*
 * Starts the real-name certification check on the main thread without waiting for a result.
 * getCanRunCondition lets the dispatcher skip the task when no game template is set. run then
 * checks that the template's Activity exists and is not finishing before handing it to
 * CertificationManager.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.CurrentMainThreadTask;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.game.MainGameAct;

/**
 *  功能介绍：开始实名认证检测的Task
 */
public class CertificationCheckTask extends CurrentMainThreadTask {
    private final static String TAG = "GameTask-" + CertificationCheckTask.class.getSimpleName();
    @Override
    public void run() {
        MainGameAct mGameTemplate = (MainGameAct) ActManager.getInstance().getGameTemplate();
        // If the Activity is missing or finishing, run does nothing and logs nothing.
        if(mGameTemplate!=null && mGameTemplate.getAct()!=null && !mGameTemplate.getAct().isFinishing()){
            DBTClient.getManager(CertificationManager.class).startCheck(mGameTemplate.getAct());
            DBTLogger.LogD(TAG, "开始检测实名认证，结果不回调");
        }
    }

    @Override
    protected boolean getCanRunCondition() {
        return ActManager.getInstance().getGameTemplate()!=null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        // Logs under the dispatcher's tag with this task's mName when the run condition fails.
        DBTLogger.LogD("TaskerDispatcher", "Meet condition of skip task，【" + mName + "】.");
    }
}
