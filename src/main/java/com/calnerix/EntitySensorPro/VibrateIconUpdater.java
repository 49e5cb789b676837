/*
 * Shake listener that shows the shake-on icon when shaking starts and the off icon when it ends,
 * chosen by activity.vibrateMuteState: 1 uses the plain icons, 2 the sound variants, and any other
 * state changes nothing.
 */
package com.calnerix.EntitySensorPro;

import android.media.SoundPool;

final class VibrateIconUpdater implements ShakeListener {
  final EntitySensorPro activity;
  final SoundPool soundPool;

  VibrateIconUpdater(EntitySensorPro activity,
      SoundPool soundPool) {
      this.activity = activity;
      this.soundPool = soundPool;
  }

    @Override
  public final void onShakeEnd() {
    switch (this.activity.vibrateMuteState) {
    default:
      return;
    case 1:
        this.activity.vibrateIndicator.setImageResource(R.drawable.vibrate_off);
      return;
    // Case 2 leaves the switch and falls to the sound-variant line below.
    case 2:
    }
    this.activity.vibrateIndicator.setImageResource(R.drawable.vibrate_off_snd);
  }

    @Override
  public final void onShake() {
    switch (this.activity.vibrateMuteState) {
    default:
      return;
    case 1:
        this.activity.vibrateIndicator.setImageResource(R.drawable.vibrate_on);
      return;
    case 2:
    }
    this.activity.vibrateIndicator.setImageResource(R.drawable.vibrate_on_snd);
    // Beep at full left and right volume, priority 1, no loop, normal rate.
    this.soundPool.play(this.activity.beepSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
  }
}
