/*
 * Integer result codes sent to SDK callbacks: SUCCESS is 0 and every other code is negative,
 * grouped roughly by hundreds per area, such as -200s for login and -400s for VIP.
 */
package cn.uc.gamesdk;

public class UCGameSDKStatusCode {
  public static final int FAIL = -2;
  public static final int GETFRINDS_FAIL = -300;
  public static final int INIT_FAIL = -100;
  public static final int LOGIN_ALPHA_CODE_MISSING = -201;
  public static final int LOGIN_EXIT = -600;
  public static final int LOGIN_FAIL = -200;
  public static final int LOGIN_GAME_USER_AUTH_FAIL = -201;
  public static final int LOGIN_GAME_USER_NETWORK_FAIL = -202;
  public static final int LOGIN_GAME_USER_OTHER_FAIL = -203;
  /**
   * UCGameSDK posts NO_INIT and NO_LOGIN when a call arrives before initialization or before
   * login.
   */
  public static final int NO_INIT = -10;
  public static final int NO_LOGIN = -11;
  public static final int NO_NETWORK = -12;
  public static final int PAY_USER_EXIT = -500;
  public static final int SDK_CLOSE = -701;
  public static final int SDK_OPEN = -700;
  public static final int SUCCESS = 0;
  public static final int VIPINFO_FAIL = -401;
  public static final int VIP_FAIL = -400;
}
