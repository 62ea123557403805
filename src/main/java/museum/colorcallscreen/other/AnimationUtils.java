/*
 * Loops a bounce on a view: it rises by half its height and falls back, each part taking 750 ms in
 * sequence inside one AnimatorSet. When a rise-and-fall finishes, the next one starts with no
 * delay, so only the first cycle uses the caller's delay.
 */
package museum.colorcallscreen.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {
    public static void animationButton(final View view, int delay) {

        // Posting waits until after layout, so getHeight returns the measured height rather than
        // 0. Halving is integer division, so a 101-px view rises 50 px.
        view.post(new Runnable() {

            public void run() {

                ObjectAnimator animatorUp = ObjectAnimator.ofFloat(view,
                        "translationY",
                        0, -(view.getHeight() / 2));
                animatorUp.setDuration(750);
                animatorUp.setStartDelay(delay);
                animatorUp.start();

                ObjectAnimator animatorDown = ObjectAnimator.ofFloat(view,
                        "translationY",
                        -(view.getHeight() / 2), 0);
                animatorDown.setDuration(750);
                AnimatorSet set = new AnimatorSet();
                set.play(animatorUp).before(animatorDown);
                set.start();

                set.addListener(new RestartAnimationListener());
            }

            class RestartAnimationListener extends AnimatorListenerAdapter {

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationButton(view, 0);
                }

            }
        });
    }
}
