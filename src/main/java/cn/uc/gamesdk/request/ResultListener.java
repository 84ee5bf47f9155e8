package cn.uc.gamesdk.request;

/**
 * Told the update frequency (hours) carried by every SDK server response.
 */
public interface ResultListener {
    public void onUpdateFreq(int updateFreq);
}
