/*
 * Shows the upgrade dialog through UpgradeHelper and holds the task chain until the dialog's
 * callback reports that step done. waitForNotifyFinish always returns true, so the task finishes
 * only when showDialogCallback calls notifyWaitFinish.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.CurrentMainThreadTask;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.helper.UpgradeHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.route.upgrade.IUpgradeCallBack;

/**
 *  功能介绍：升级弹窗Task，等待弹窗回调后再继续
 */
public class UpgradeShowTask extends CurrentMainThreadTask {
    private String TAG = "GameTask-"+UpgradeShowTask.class.getSimpleName();
    @Override
    public void run() {
        // run does not read the game template itself; that template is checked only through
        // getCanRunCondition.
        UpgradeHelper.showUpgradeDialog(new IUpgradeCallBack() {
            @Override
            public void showDialogCallback() {
                DBTLogger.LogD(TAG, "升级弹窗任务结果回调");
                notifyWaitFinish();
            }
        });
    }

    @Override
    protected boolean getCanRunCondition() {
        return ActManager.getInstance().getGameTemplate()!=null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DBTLogger.LogD("TaskerDispatcher", "Meet condition of skip task，【" + mName + "】.");
    }

    /**
     * Unconditional, unlike PermissionCheckTask: finishing depends entirely on showDialogCallback
     * being invoked.
     */
    @Override
    protected boolean waitForNotifyFinish() {
        return true;
    }
}
