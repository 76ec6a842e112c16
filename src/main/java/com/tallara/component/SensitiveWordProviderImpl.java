/*
 * Adapts the SensitiveWordProvider interface onto local utilities. Initialisation, local word
 * lookup, fetching by package name and reloading all pass straight to SensitiveWordUtil, while
 * third-party checks go to the OnlineCheckUtil singleton, which sends them to the remote service.
 */
package com.tallara.component;

import com.weltaria.common.utils.ComCallbackOne;
import com.weltaria.route.sensitiveword.SensitiveWordProvider;
import com.tallara.online.util.OnlineCheckUtil;
import com.tallara.sensitiveword.SensitiveWordUtil;

import java.util.Set;

public class SensitiveWordProviderImpl implements SensitiveWordProvider {

    @Override
    public void init() {
        SensitiveWordUtil.init();
    }

    @Override
    public Set<String> getSensitiveWord(String text) {
        return SensitiveWordUtil.getSensitiveWord(text);
    }

    @Override
    public void getSensitiveWordByUrl(String apkName, ComCallbackOne<String> callback) {
        SensitiveWordUtil.getSensitiveWordByUrl(apkName, callback);
    }

    @Override
    public void loadNewSensitiveWord() {
        SensitiveWordUtil.loadNewSensitiveWord();
    }

    @Override
    public void checkThirdSensitiveInfo(int type, String checkInfo, String scene, ComCallbackOne<String> callback) {
        // Results arrive only through the callback, not as a return value, including the "{}"
        // given for a rejected type or empty content.
        OnlineCheckUtil.getInstance().checkThirdSensitiveInfo(type, checkInfo, scene, callback);
    }
}
