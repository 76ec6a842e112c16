/*
 * Runs the permission request check on the main thread and holds the task chain until the request
 * flow ends. run passes the game Activity to PermissionRequestManager with a callback that calls
 * notifyWaitFinish. waitForNotifyFinish returns true only after run has started that request.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.CurrentMainThreadTask;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.permission.PermissionResultInterface;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.game.MainGameAct;

/**
 *  功能介绍：权限检测Task，等待权限请求结束后再继续
 */
public class PermissionCheckTask extends CurrentMainThreadTask {
    private final static String TAG = "GameTask-" + PermissionCheckTask.class.getSimpleName();
    /**
     * Stays false when run finds no template or Activity, so the task is not held waiting for a
     * callback from a request that was never made.
     */
    private boolean canDelayTask = false;
    @Override
    public void run() {
        MainGameAct mGameTemplate = (MainGameAct) ActManager.getInstance().getGameTemplate();
        // Unlike the other tasks, this does not check isFinishing before starting the request.
        if(mGameTemplate!=null && mGameTemplate.getAct()!=null){
            canDelayTask = true;
            // The callback is the only place that releases the wait, so the task ends when the
            // permission flow reports it has finished.
            DBTClient.getManager(PermissionRequestManager.class).checkRequestPermission(mGameTemplate.getAct(), new PermissionResultInterface() {
                @Override
                public void permissionRequestFinish() {
                    DBTLogger.LogD(TAG, "权限检测任务结果回调");
                    notifyWaitFinish();
                }
            });
        }
    }

    @Override
    protected boolean waitForNotifyFinish() {
        return canDelayTask;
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
