/*
 * Feeds accelerometer tilt to child nodes. raise registers this node for the first accelerometer
 * and reloadPages unregisters it; in between, each reading is truncated to two decimals and
 * passed, swapped and negated, to every child's updateScreen along with the display. Readings are
 * dropped while paused, a flag set by clearSelection and cleared by raise and isScrapped, or while
 * the scale is not exactly 1. computeOffset is a static helper that turns such values into a
 * clamped pixel offset that follows the display rotation.
 */
package com.telsazo.viewer.preset.sensor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.telsazo.utils.d.book.Action;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;

import java.util.ArrayList;
import java.util.List;

public class SensorParallax extends PresetNode implements SensorEventListener {
    private boolean         paused  = false;
    /**
     * Last scale from setScale; onSensorChanged ignores readings unless it equals 1.
     */
    float scale = 1.0f;
    private SensorManager   sensorManager;
    private Display         display;

    public SensorParallax(Context context, String name) {
        this.context = context;
        this.source = name;
        layout = new PresetItem();
        // Needs context set first; initParallax casts it to Activity to get the default display.
        initParallax();
    }

    // Maps a tilt reading to an offset clamped to +/-day, turned to match the display rotation.
    public static Point computeOffset(float xValue, float yValue, int day, Display display) {
        // A limit of zero or less gives no offset.
        Point iPoint = new Point(0, 0);
        if (day <= 0) {
            return iPoint;
        }
        // Scales by day/5 then clamps: xValue 2.5 with day 10 gives 5, while xValue 8 gives 16,
        // which is clamped to 10.
        float x = xValue / 5.0f * 100.f * day;
        x = x / 100;
        if (x > day) {
            x = day;
        } else if (x < -day) {
            x = -day;
        }

        float y = yValue / 5.0f * 100.f * day;
        y = y / 100;
        if (y > day) {
            y = day;
        } else if (y < -day) {
            y = -day;
        }

        // Rotation 0 maps (x, y) to (y, -x), ROTATION_90 negates both, ROTATION_180 gives (-y, x),
        // and any other value such as ROTATION_270 keeps (x, y); the int casts truncate toward
        // zero.
        int rotation = display.getRotation();
        if (rotation == 0) {
            iPoint = new Point((int) y, (int) -x);
        } else if (rotation == Surface.ROTATION_90) {
            iPoint = new Point((int) -x, (int) -y);
        } else if (rotation == Surface.ROTATION_180) {
            iPoint = new Point((int) -y, (int) x);
        } else {
            iPoint = new Point((int) x, (int) y);
        }
        return iPoint;
    }

    public void handleActionEvent(String id, Action action) {
        layout = action;
    }

    @Override
    public void setFlags(boolean active, boolean shouldAnimate) {
        super.setFlags(active, shouldAnimate);
    }

    public boolean dispatchTouch(int x, int y) {
        return super.dispatchTouch(x, y);
    }

    public void addChild(PresetNode child) {
        child.offsetX = offsetX;
        child.offsetY = offsetY;
        child.active = active;
        child.locked = locked;
        super.addChild(child);
    }

    public void hide() {
        super.hide();
    }

    public void raise() {
        paused = false;
        // Only the first accelerometer is used; with none, nothing is registered and no readings
        // arrive.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            Sensor s = sensors.get(0);
            sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
        }
        super.raise();
    }

    public void reloadPages() {
        // Stops readings until the next raise registers again.
        sensorManager.unregisterListener(this);
        super.reloadPages();
    }

    public void clearSelection() {
        super.clearSelection();
        paused = true;
    }

    public void isScrapped() {
        super.isScrapped();
        paused = false;
    }

    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {
        final Sensor sensor = event.sensor;
        if(scale!= 1){
        	return;
        }
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Truncates toward zero to two decimals: 9.816 becomes 9.81 and -0.456 becomes -0.45.
            float x = (float) ((int) (event.values[0]*100))/100;
            float y = (float) ((int) (event.values[1]*100))/100;
            if (paused) {
                return;
            }
            for (PresetNode li : (ArrayList<PresetNode>) children) {
                // Children get -y as the first value and -x as the second.
                li.updateScreen(-y, -x,display);
            }
        }
    }

    private void initParallax() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        display = ((WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
    
	public void setScale(float f)
	{
		scale=  f;
		super.setScale(f);
	}
}
