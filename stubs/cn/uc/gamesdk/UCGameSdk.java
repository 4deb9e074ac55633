// Stand-in for the UC game SDK (sign-in and billing), which can't be had here: no UC account,
// no pay page. It answers through the receivers' @Subscribe methods on the main thread:
// 1 init ok, 2 init failed, 4 login ok (sid), 5 login failed, 7 paid, 8 pay failed, 15 exit.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk instance = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private boolean initialized;
    private boolean userPays;
    private boolean userCancelsLogin;
    private SDKParams lastPayParams;

    public static UCGameSdk defaultSdk() {
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /** The user of the pay page: unpaid unless a test's own call says that the user pays. */
    public void setUserPays(boolean pays) {
        userPays = pays;
    }

    /** The user of the login page: a test's own call makes the user cancel. */
    public void setUserCancelsLogin(boolean cancels) {
        userCancelsLogin = cancels;
    }

    /** What the last pay page was opened with, for a test to read. */
    public SDKParams getLastPayParams() {
        return lastPayParams;
    }

    /** Event 1, or 2 when the game id in "gameParams" is missing or 0. */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        Object gameParams = params == null ? null : params.get("gameParams");
        initialized = gameParams instanceof GameParamInfo && ((GameParamInfo) gameParams).getGameId() != 0;
        if (initialized) {
            post(1, null);
        } else {
            post(2, "invalid game id");
        }
    }

    /** Event 4 with a new session id, or 5 when the user cancels. */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        if (userCancelsLogin) {
            post(5, "login cancelled");
        } else {
            post(4, "sid-" + UUID.randomUUID());
        }
    }

    /** Event 7 with the order when the user pays, otherwise 8. */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        lastPayParams = params;
        if (userPays) {
            Bundle bundle = new Bundle();
            bundle.putString("response", "cp_order_id=" + params.get("cp_order_id") + "&order_amount=" + params.get("order_amount"));
            post(7, bundle);
        } else {
            post(8, "not paid");
        }
    }

    /** Event 15: the user confirmed the exit. */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        post(15, "exit");
    }

    private void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        if (!initialized) {
            throw new AliNotInitException("initSdk has not succeeded");
        }
    }

    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    dispatch(receiver, event, arg);
                }
            }
        });
    }

    private static void dispatch(SDKEventReceiver receiver, int event, Object arg) {
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || subscribe.event() != event) {
                continue;
            }
            try {
                method.setAccessible(true);
                if (method.getParameterTypes().length == 0) {
                    method.invoke(receiver);
                } else {
                    method.invoke(receiver, arg);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
