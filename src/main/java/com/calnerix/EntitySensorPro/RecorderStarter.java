package com.calnerix.EntitySensorPro;

import java.io.IOException;

final class RecorderStarter implements Runnable {
  final EntitySensorPro activity;

  RecorderStarter(EntitySensorPro activity) {
    this.activity = activity;
  }

  /**
   * Steps the recorder: state 0 prepares, 1 starts, 99 reports the last error unless an error is
   * showing; any other state does nothing.
   */
  @Override
  public final void run() {
    try {
      if (this.activity.mediaRecorder == null) {
          this.activity.prepareAudioRecorder();
      }
      switch (this.activity.audioRecorderState) {
      default:
          break;
      case 0:
      try {
          this.activity.mediaRecorder.prepare();
        } catch (IllegalStateException e) {
          this.activity.audioRecorderState = 99;
          this.activity.lastException = e;
        } catch (IOException e) {
          this.activity.audioRecorderState = 99;
          this.activity.lastException = e;
        }
        if (this.activity.audioRecorderState == 99) {
          this.activity.messageText.setText("Error starting recorder. State:" + this.activity.audioRecorderState);
        } else {
          this.activity.audioRecorderState = 1;
          // postAtTime takes an absolute uptime, and 200 ms after boot has passed, so the start
          // step runs on the next loop pass.
          this.activity.recordHandler.postAtTime(this, 200L);
        }
        break;
      case 1:
        this.activity.mediaRecorder.start();
        this.activity.audioRecorderState = 2;
        this.activity.audioRecordButton.setImageResource(R.drawable.audiorec_on);
        break;
      case 99:
        if (!this.activity.showingError)
          this.activity.errorLogger.sendErrorReport(this.activity.androidId, "mRecorderTasks(" + this.activity.sessionManager.getAudioPath() + ")", 
            this.activity.appContext, this.activity.lastException);
      }
    } catch (Exception ex) {
      // Any other failure sets state 99, so the next run reports it.
      this.activity.lastException = ex;
      this.activity.audioRecorderState = 99;
      this.activity.messageText.setText("Error starting recorder. State:" + this.activity.audioRecorderState);
    }
  }
}
