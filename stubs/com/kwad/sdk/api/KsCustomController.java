package com.kwad.sdk.api;

/**
 * Stand-in of the KS SDK's privacy controller (not KS's code): the app overrides these to say
 * which device data the SDK may use. By default nothing is allowed and no OAID is given.
 */
public abstract class KsCustomController {
    public boolean canReadLocation() {
        return false;
    }

    public boolean canUseMacAddress() {
        return false;
    }

    public boolean canUseNetworkState() {
        return false;
    }

    public boolean canUseStoragePermission() {
        return false;
    }

    public boolean canUsePhoneState() {
        return false;
    }

    public boolean canUseOaid() {
        return false;
    }

    public String getOaid() {
        return "";
    }

    public boolean canReadInstalledPackages() {
        return false;
    }
}
