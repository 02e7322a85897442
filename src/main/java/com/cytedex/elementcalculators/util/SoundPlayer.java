/*
 * Plays a short sound for a key name. play maps a fixed set of names (spelled-out digits,
 * operators, "del" and "c") to raw resources and falls back to a generic tap sound for anything
 * else. Each call creates a new MediaPlayer, starts it, and releases it from its completion
 * listener; the player field holds only the most recent one. Exceptions from creating or playing a
 * sound are logged, not thrown to the caller.
 */
package com.cytedex.elementcalculators.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.cytedex.elementcalculators.R;

public class SoundPlayer {
    private MediaPlayer player;
    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void play(String name) {
        try {
            // A null name makes the string switch throw a NullPointerException, which the catch
            // below only logs, so nothing plays.
            switch (name) {
                case "zero":
                    playResource(R.raw.zero);
                    break;

                case "one":
                    playResource(R.raw.one);
                    break;

                case "two":
                    playResource(R.raw.two);
                    break;

                case "three":
                    playResource(R.raw.three);
                    break;

                case "four":
                    playResource(R.raw.four);
                    break;

                case "five":
                    playResource(R.raw.five);
                    break;

                case "six":
                    playResource(R.raw.six);
                    break;

                case "seven":
                    playResource(R.raw.seven);
                    break;

                case "eight":
                    playResource(R.raw.eight);
                    break;

                case "nine":
                    playResource(R.raw.nine);
                    break;

                case "dot":
                    playResource(R.raw.dot);
                    break;

                case "plus":
                    playResource(R.raw.plus);
                    break;

                case "minus":
                    playResource(R.raw.minus);
                    break;

                case "multi":
                    playResource(R.raw.multi);
                    break;

                case "div":
                    playResource(R.raw.div);
                    break;

                case "equal":
                    playResource(R.raw.equal);
                    break;

                case "del":
                    playResource(R.raw.del);
                    break;

                case "c":
                    playResource(R.raw.ac);
                    break;

                default:
                    // Any unlisted name, including a different letter case such as "Zero", plays
                    // the tap sound.
                    playResource(R.raw.tap);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playResource(int id) {
        // MediaPlayer.create returns null when the resource cannot be prepared; the next call then
        // throws, and the catch in play logs it.
        player = MediaPlayer.create(context, id);
        // Each player is released when its sound ends. Overlapping presses get separate players,
        // because the player field is overwritten and never used to stop an earlier one.
        player.setOnCompletionListener(new ReleaseListener());
        player.start();
    }

    class ReleaseListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (mediaPlayer != null) mediaPlayer.release();
        }
    }
}
