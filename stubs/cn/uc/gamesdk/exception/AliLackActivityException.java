// Stand-in for the UC game SDK (sign-in and billing), which can't be had here.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
