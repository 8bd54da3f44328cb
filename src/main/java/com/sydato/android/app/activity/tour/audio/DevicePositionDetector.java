package com.sydato.android.app.activity.tour.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.sydato.android.util.ApiLevel;

/**
 * Listens to device position and proximity events and notifies the listener by callback.
 * Also holds a proximity wake lock while the listeners are registered.
 */
public class DevicePositionDetector {

  private SensorManager senSensorManager;
  private Sensor       senAccelerometer;
  private Sensor       senProximity;
  private PowerManager powerManager;
  private Listener     devicePositionListener;

  private int                   wakeLockType = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
  private PowerManager.WakeLock wakeLock;

  private long lastUpdate = 0;
  private float[] gravity = new float[3];
  private boolean accelerometerExists = true;
  private boolean proximityExists = true;
  private boolean near = false;
  private boolean upright = false;

  private static final long UPDATE_FREQUENCY = 300;

  /*SensorEventListener that use those events all together to check device position.*/
  private SensorEventListener sensorEventListener = new SensorEventListener() {
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
      boolean deviceMoved = false;
      boolean proximityChanged = false;
      Sensor mySensor = event.sensor;

      if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        long curTime = System.currentTimeMillis();
        // Accelerometer samples arrive often, but the upright state is recomputed only when more
        // than 300 ms have passed since the last recompute; samples in between only refresh
        // gravity.
        boolean updateNeeded = (curTime - lastUpdate > UPDATE_FREQUENCY);
        // Cloned because isDeviceFlat normalizes the array in place, and event.values belongs to
        // the sensor framework.
        gravity = event.values.clone();

        if (updateNeeded) {

          lastUpdate = curTime;

          boolean detectedUprightState = !isDeviceFlat(gravity);
          deviceMoved = hasChanged(upright, detectedUprightState);

          upright = detectedUprightState;
        }
      }
      if (mySensor.getType() == Sensor.TYPE_PROXIMITY) {
        //Monitor proximity (distance) sensor and check if value has been changed.
        float distance = event.values[0];

        // Only a reading of exactly 0 counts as near; any nonzero distance counts as far.
        boolean detectedNearDevice = distance == 0;
        proximityChanged = hasChanged(near, detectedNearDevice);

        near = detectedNearDevice;
      }
      /**
       * If one of sensor detect some changes, device's position probably changed as well.
       * So let's notify the listener of the device's position.
       */
      if (devicePositionListener != null && (deviceMoved || proximityChanged)) {
        devicePositionListener.onPositionUpdate(upright, near);
      }
    }
  };

  public DevicePositionDetector(Context context) {
    //Initialize sensor manager, accelerometer and proximity sensors.
    senSensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
    if (senSensorManager != null) {
      senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      senProximity = senSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }
    // A missing sensor service or sensor leaves its flag false, so register and unregister skip
    // that sensor.
    accelerometerExists = (senSensorManager != null) && (senAccelerometer != null);
    proximityExists = (senSensorManager != null) && (senProximity != null);
    //Initialize power manager and the proximity wake lock.
    powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
    initializeProximityWakelock();

  }

  public void setDevicePositionListener(Listener devicePositionListener) {
    this.devicePositionListener = devicePositionListener;
  }

  public void registerListener() {
    if (accelerometerExists) {
      senSensorManager.registerListener(sensorEventListener, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }
    if (proximityExists) {
      senSensorManager.registerListener(sensorEventListener, senProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }
    // The isHeld check keeps repeated register calls from acquiring the lock more than once, so a
    // single unregister can release it.
    if(wakeLock != null && !wakeLock.isHeld()) {
      wakeLock.acquire();
    }
  }

  public void unregisterListener() {
    if (accelerometerExists) {
      // This call takes no sensor argument, so it detaches the listener from every sensor at once;
      // the second call finds nothing left to remove.
      senSensorManager.unregisterListener(sensorEventListener);
    }
    if (proximityExists) {
      senSensorManager.unregisterListener(sensorEventListener);
    }
    if(wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }


  private void normalizeData(float[] gravity) {
    //calculate euclidean norm and normalize accelerometer values
    double norm_Of_g = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
    gravity[0] = (float) (gravity[0] / norm_Of_g);
    gravity[1] = (float) (gravity[1] / norm_Of_g);
    gravity[2] = (float) (gravity[2] / norm_Of_g);
  }

  private boolean isDeviceFlat(float[] gravity) {
    //Check if device position is flat based on accelerometer values.
    normalizeData(gravity);
    // Angle between the device's z axis and gravity. For example, flat face up gives z = 1 and 0
    // degrees, face down gives z = -1 and 180 degrees, and standing on an edge gives z = 0 and 90
    // degrees.
    int inclination = (int) Math.round(Math.toDegrees(Math.acos(gravity[2])));
    // Within 25 degrees of face up or face down (below 25 or above 155) counts as flat.
    return inclination < 25 || inclination > 155;

  }

  private boolean hasChanged(boolean originalValue, boolean newValue) {
    //return true if two boolean values are different.
    return originalValue != newValue;
  }

  //PROXIMITY_SCREEN_OFF_WAKE_LOCK constant is not public below Lollipop, so use reflection there
  @SuppressLint("NewApi")
  private void initializeProximityWakelock() {
    if(ApiLevel.aboveEq(21)) {
      // On API 21 and above, an unsupported level leaves wakeLock null, and registerListener then
      // skips acquire.
      if(powerManager.isWakeLockLevelSupported(wakeLockType)) {
        wakeLock = powerManager.newWakeLock(wakeLockType, getClass().getCanonicalName());
      }
    } else {
      try {
        // If the reflection fails, the field initializer value is used.
        wakeLockType = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
      } catch (Throwable th) {
        //wake lock type already set
      }
      wakeLock = powerManager.newWakeLock(wakeLockType, getClass().getCanonicalName());
    }
  }

  public interface Listener {
    void onPositionUpdate(boolean upright, boolean nearProximity);
  }
}
