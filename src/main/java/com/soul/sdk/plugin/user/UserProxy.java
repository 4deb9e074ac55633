package com.soul.sdk.plugin.user;

public class UserProxy {
    private static final UserProxy instance = new UserProxy();

    private boolean hasExitDialog;

    public static UserProxy getInstance() {
        return instance;
    }

    /** True when the channel shows its own exit dialog. */
    public void setHasExitDialog(boolean hasExitDialog) {
        this.hasExitDialog = hasExitDialog;
    }
}
