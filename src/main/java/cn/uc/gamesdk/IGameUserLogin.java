package cn.uc.gamesdk;

/**
 * Implemented by the game to check a game account; the result carries the game's sid.
 */
public interface IGameUserLogin {
	public GameUserLoginResult process(String userName, String password);
}
