// Stand-in for the UC game SDK (sign-in and billing), which can't be had here.
package cn.uc.gamesdk.open;

public class GameParamInfo {
    private int gameId;
    private UCOrientation orientation;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
