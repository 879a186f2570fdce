/*
 * Keeps the user's cars in RegisterPreference_v2 and tracks one chosen car by seq and a set of
 * marked cars by a seq list. setCars copies those states onto the Car objects whenever the list is
 * saved. setLeftMenuCar builds the side menu from the marked cars; tapping an entry stores it as
 * chosen, re-saves the list to refresh the flags, and redraws the menu. A single static
 * CarManagerListener, if set, is notified of changes, sometimes with several onChangeCar calls per
 * action because setCars notifies as well. getCars never returns null.
 */
package com.dalvera.voj.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.Car;
import com.dalvera.voj.util.JUtil;

import java.util.ArrayList;
import java.util.List;

public class CarManager {

    /**
     * Holds one listener at a time; each setCarManagerListener call replaces the previous one.
     */
    private static CarManagerListener carManagerListener;

    public interface CarManagerListener {
        public void onChangeCar();

        public void onChoiceCar();

        public void unChoiceCar();
    }

    public static void setCarManagerListener(CarManagerListener c) {
        carManagerListener = c;
    }

    /**
     * The choice flag is recomputed from the stored seq. Mark flags are overwritten only when a
     * mark list exists; otherwise each Car keeps its incoming flag. A null list is still stored
     * and the listener is still notified.
     */
    public static void setCars(Context context, List<Car> list) {
        long choiceCarSeq = RegisterPreference_v2.getChoiceCar(context);
        List<Long> seqList = RegisterPreference_v2.getMarkCars(context);

        if (list != null) {
            int size = list.size();

            for (Car car : list) {
                if (car.getSeq() == choiceCarSeq) {
                    car.setChoice(true);
                } else {
                    car.setChoice(false);
                }

                if (seqList != null) {
                    if (seqList.contains(car.getSeq())) {
                        car.setMark(true);
                    } else {
                        car.setMark(false);
                    }
                }

                /* 차량리스트가 1대이면 자동으로 선택 */
                if (size == 1) {
                    car.setChoice(true);
                    RegisterPreference_v2.putChoiceCar(context, car.getSeq());
                    car.setMark(true);
                }
            }
        }

        RegisterPreference_v2.putCars(context, list);

        if (carManagerListener != null) {
            carManagerListener.onChangeCar();
        }
    }

    public static List<Car> getCars(Context context) {
        List<Car> list = RegisterPreference_v2.getCars(context);

        if (list == null) {
            list = new ArrayList<Car>();
        }

        return list;
    }


    private static List<Car> getMarkCars(Context context) {
        List<Car> list = getCars(context);

        List<Car> markList = new ArrayList<Car>();

        for (Car car : list) {
            if (car.isMark() == true) {
                markList.add(car);
            }
        }

        return markList;
    }

    /**
     * Returns null if no car matches; with duplicate seqs, the last match wins.
     */
    public static Car getCar(Context context, long seq) {
        Car choiceCar = null;
        List<Car> list = getCars(context);

        for (Car car : list) {
            if (seq == car.getSeq()) {
                choiceCar = car;
            }
        }

        return choiceCar;
    }

    /**
     * Returns null when the stored choice is 0 or is not in the list; with duplicate seqs, the
     * first match wins.
     */
    public static Car getChoiceCar(Context context) {
        Car selectCar = null;
        long choiceCarSeq = RegisterPreference_v2.getChoiceCar(context);
        List<Car> list = getCars(context);

        for (Car car : list) {
            if (choiceCarSeq == car.getSeq()) {
                selectCar = car;
                break;
            }
        }

        return selectCar;
    }

    /**
     * Reloads and re-saves the list so every Car's choice flag follows the stored choice seq. The
     * listener gets onChangeCar twice: once from setCars and once here.
     */
    private static void carStateReset(Context context) {
        List<Car> list = getCars(context);

        setCars(context, list);

        if (carManagerListener != null) {
            carManagerListener.onChangeCar();
        }
    }

    /**
     * Order matters: the seq is stored first so carStateReset flags the right car, and the menu is
     * redrawn after that so it reads the refreshed flags.
     */
    private static void setChoiceCar(Activity activity, long seq) {

        RegisterPreference_v2.putChoiceCar(activity, seq);

        carStateReset(activity);

        setLeftMenuCar(activity);

        if (carManagerListener != null) {
            carManagerListener.onChoiceCar();
            carManagerListener.onChangeCar();
        }
    }

    /**
     * The choice is cleared to 0, with unChoiceCar sent, when the chosen car is not among the
     * marked entries of the given list. Only the seq list is saved, so stored Car objects keep
     * their old mark flags until the next setCars applies it.
     */
    public static void setMarks(Context context, List<Car> list) {
        Car choiceCar = getChoiceCar(context);

        if (choiceCar != null) {
            boolean unChoice = true;

            // 선택된 차량 데이터가 해제 됐는지 여부
            for (Car car : list) {
                if (car.isMark() == true) {
                    if (car.getSeq() == choiceCar.getSeq()) {
                        unChoice = false;
                    }
                }
            }

            if (unChoice == true) { // 해제됨
                RegisterPreference_v2.putChoiceCar(context, 0L);

                if (carManagerListener != null) {
                    carManagerListener.unChoiceCar();
                }
            }
        }

        List<Long> seqList = new ArrayList<Long>();

        for (Car car : list) {
            if (car.isMark()) {
                seqList.add(car.getSeq());
            }
        }

        RegisterPreference_v2.putMarkCars(context, seqList);

        if (carManagerListener != null) {
            carManagerListener.onChangeCar();
        }
    }

    /**
     * Needs layoutCars, textViewCarCountr and buttonLeftMenu in the activity's layout. Existing
     * entries are removed first so repeated calls do not duplicate rows.
     */
    public static void setLeftMenuCar(final Activity activity) {
        final LinearLayout layoutCars = activity.findViewById(R.id.layoutCars);

        List<Car> list = getMarkCars(activity);

        layoutCars.removeAllViews();

        for (Car car : list) {
            String number = getCarLabel(car);
            TextView textView = new TextView(activity);
            textView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

            textView.setPadding(JUtil.getDpiToPixel(activity, 45), 0, 0, 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLines(1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setText(number);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            if (car.isChoice()) {
                textView.setBackgroundResource(R.drawable.left_car_choice_bg);
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setBackgroundResource(R.drawable.left_car_bg);
                textView.setTextColor(Color.parseColor("#757575"));
            }

            // Each entry captures its own seq, so every click handler chooses its own car.
            final long seq = car.getSeq();
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoiceCar(activity, seq);
                }
            });
            layoutCars.addView(textView);
        }

        int selectCarCount = list.size();
        int carCount = getCars(activity).size();
        TextView textViewCount = activity.findViewById(R.id.textViewCarCountr);
        // Shows marked versus total cars, for example "(2/5)" for 2 marked out of 5.
        textViewCount.setText("(" + selectCarCount + "/" + carCount + ")");

        Button button = activity.findViewById(R.id.buttonLeftMenu);
        Car choiceCar = CarManager.getChoiceCar(activity);
        if (choiceCar == null) {
            button.setText(activity.getString(R.string.label_choice_car));
        } else {
            button.setText(CarManager.getCarLabel(choiceCar));
        }
    }

    /**
     * Updates every car with a matching seq and then re-saves the list. The list is saved and the
     * listener notified even when nothing matches.
     */
    public static void setTotalDistance(Context context, long seq, int totalDistance) {
        List<Car> list = getCars(context);

        for (Car car : list) {
            if (seq == car.getSeq()) {
                car.setTotalDistance(totalDistance);
            }
        }

        setCars(context, list);

        if (carManagerListener != null) {
            carManagerListener.onChangeCar();
        }
    }

    /**
     * Does nothing when no car is chosen.
     */
    public static void setTotalDistance(Context context, int totalDistance) {
        Car car = getChoiceCar(context);

        if (car != null) {
            setTotalDistance(context, car.getSeq(), totalDistance);
        }
    }

    /**
     * Keeps the last four characters of the trimmed number after the model: model "Van " with
     * number "AB 1234567" gives "Van 4567". With no model, the full untrimmed number is returned.
     */
    public static String getCarLabel(Car choiceCar) {
        String name = choiceCar.getModel();
        String number = choiceCar.getNumber();

        if (!TextUtils.isEmpty(number)) {
            number = number.trim();

            if (number.length() > 4) {
                number = number.substring(number.length() - 4);
            }
        }

        if (!TextUtils.isEmpty(name)) {
            name = name.trim();
        }

        if (!TextUtils.isEmpty(name)) {
            number = name + " " + number;
        } else {
            number = choiceCar.getNumber();
        }

        return number;
    }
}
