/*
 * Drives a six-digit odometer editor. Six TextViews each show one decimal place of totalDistance,
 * from hundred-thousands down to units, and twelve buttons step single digits up or down. The
 * starting value comes from the chosen car through CarManager.getChoiceCar, or is set directly.
 * updateDisplay splits the number into digits, and modify rebuilds it by concatenating the six
 * digit texts. lock() makes button presses change nothing until unLock().
 */
package com.dalvera.voj.manager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.type.Car;

public class CarDistanceManager {

    private Activity activity;
    private TextView textViewDistance100000;
    private TextView textViewDistance10000;
    private TextView textViewDistance1000;
    private TextView textViewDistance100;
    private TextView textViewDistance10;
    private TextView textViewDistance1;
    /**
     * Above 999999 the top view shows more than one digit; for example, 1234567 puts "12" in the
     * hundred-thousands view.
     */
    private int totalDistance = 0;
    private boolean lock = false; // 터치시 값 변경 잠금 여부

    public CarDistanceManager(Activity activity, View view) {
        this.activity = activity;

        textViewDistance100000 = view.findViewById(R.id.textViewDistance100000);
        textViewDistance10000 = view.findViewById(R.id.textViewDistance10000);
        textViewDistance1000 = view.findViewById(R.id.textViewDistance1000);
        textViewDistance100 = view.findViewById(R.id.textViewDistance100);
        textViewDistance10 = view.findViewById(R.id.textViewDistance10);
        textViewDistance1 = view.findViewById(R.id.textViewDistance1);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify(v);
            }
        };

        // modify reads each button's tag as "action-place", for example "distanceUp-100".
        view.findViewById(R.id.button01).setOnClickListener(onClickListener);
        view.findViewById(R.id.button02).setOnClickListener(onClickListener);
        view.findViewById(R.id.button03).setOnClickListener(onClickListener);
        view.findViewById(R.id.button04).setOnClickListener(onClickListener);
        view.findViewById(R.id.button05).setOnClickListener(onClickListener);
        view.findViewById(R.id.button06).setOnClickListener(onClickListener);
        view.findViewById(R.id.button07).setOnClickListener(onClickListener);
        view.findViewById(R.id.button08).setOnClickListener(onClickListener);
        view.findViewById(R.id.button09).setOnClickListener(onClickListener);
        view.findViewById(R.id.button10).setOnClickListener(onClickListener);
        view.findViewById(R.id.button11).setOnClickListener(onClickListener);
        view.findViewById(R.id.button12).setOnClickListener(onClickListener);

        setTotalDistance();
        updateDisplay();
    }

    /**
     * Falls back to 0 when no car is chosen, so the display shows all zeros.
     */
    public void setTotalDistance() {
        Car car = CarManager.getChoiceCar(activity);

        if (car != null) {
            totalDistance = car.getTotalDistance();
        } else {
            totalDistance = 0;
        }

        updateDisplay();
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
        updateDisplay();
    }

    public int getTotalDistance() {
        return this.totalDistance;
    }

    public void lock() {
        lock = true;
    }

    public void unLock() {
        lock = false;
    }

    private void updateDisplay() {
        // Zero or negative totals display as 000000, while the field keeps the negative number.
        if (totalDistance > 0) {

            // Each step takes the quotient at one place and carries the remainder down: 123456
            // gives 1, then 23456 gives 2, 3456 gives 3, 456 gives 4, 56 gives 5, and the final
            // remainder 6.
            int divideValue = 100000;
            int sumValue = totalDistance;
            int result = sumValue / divideValue;
            int rest = sumValue % divideValue;

            textViewDistance100000.setText("" + result);

            sumValue = rest;
            divideValue = 10000;
            result = sumValue / divideValue;
            rest = sumValue % divideValue;

            textViewDistance10000.setText("" + result);

            sumValue = rest;
            divideValue = 1000;
            result = sumValue / divideValue;
            rest = sumValue % divideValue;

            textViewDistance1000.setText("" + result);

            sumValue = rest;
            divideValue = 100;
            result = sumValue / divideValue;
            rest = sumValue % divideValue;

            textViewDistance100.setText("" + result);

            sumValue = rest;
            divideValue = 10;
            result = sumValue / divideValue;
            rest = sumValue % divideValue;

            textViewDistance10.setText("" + result);
            textViewDistance1.setText("" + rest);

        } else {
            textViewDistance100000.setText("0");
            textViewDistance10000.setText("0");
            textViewDistance1000.setText("0");
            textViewDistance100.setText("0");
            textViewDistance10.setText("0");
            textViewDistance1.setText("0");
        }
    }

    private void modify(View v) {

        // While locked, clicks leave both the digits and totalDistance unchanged.
        if (lock == false) {
            String tag = String.valueOf(v.getTag());
            String[] tagArray = tag.split("-");
            String action = tagArray[0];
            // For the tag "distanceUp-1000", action is "distanceUp" and cipher is 1000. A tag
            // without "-" throws ArrayIndexOutOfBoundsException, and a non-numeric place throws
            // NumberFormatException.
            int cipher = Integer.parseInt(tagArray[1]);

            Log.d("test", "cipher:" + cipher);

            // If cipher matches none of the six places, this fresh view stays selected and its
            // empty text makes the parse below throw NumberFormatException.
            TextView textView = new TextView(activity);

            if (cipher == 100000) {
                textView = textViewDistance100000;
            } else if (cipher == 10000) {
                textView = textViewDistance10000;
            } else if (cipher == 1000) {
                textView = textViewDistance1000;
            } else if (cipher == 100) {
                textView = textViewDistance100;
            } else if (cipher == 10) {
                textView = textViewDistance10;
            } else if (cipher == 1) {
                textView = textViewDistance1;
            }

            int value = Integer.parseInt(textView.getText().toString());

            if ("distanceDown".equals(action)) {
                value -= 1;
            } else if ("distanceUp".equals(action)) {
                value += 1;
            }

            // Digits wrap with no carry into the next place: units up on 000019 gives 000010.
            if (value > 9) {
                value = 0;
            } else if (value < 0) {
                value = 9;
            }

            textView.setText("" + value);

            String totalDistanceString = "";
            totalDistanceString += textViewDistance100000.getText().toString();
            totalDistanceString += textViewDistance10000.getText().toString();
            totalDistanceString += textViewDistance1000.getText().toString();
            totalDistanceString += textViewDistance100.getText().toString();
            totalDistanceString += textViewDistance10.getText().toString();
            totalDistanceString += textViewDistance1.getText().toString();

            // Leading zeros drop when parsing, so "012345" becomes 12345. Nothing is persisted
            // here, so callers read the new value through getTotalDistance.
            totalDistance = Integer.parseInt(totalDistanceString);
        }
    }
}
