/*
 * Declares operations for playing, pausing and resuming music by path, music volume, a periodic
 * update and playing 2D sounds.
 */
package daff.audio;

/**
 * Generic Audio Engine interface.
 */
public interface AudioEngine {

    int playMusic(String path);

    int pauseMusic();

    int resumeMusic();

    void update();

    int getMusicVolume();

    void setMusicVolume(int volume);

    int play2DSound(String path);
}
