/*
 * Builds the bottom navigation bar for one screen from a position code. The code picks which of
 * three tab icons and labels look active, inactive or locked, which Bluetooth icon shows, and
 * which icons respond to taps. The constructor does this in one pass. It looks up the bar's views
 * in the given layout, lets a switch choose icon and colour resource ids and attach or clear click
 * listeners, then applies those ids to the views. Taps replace the fragment in R.id.frameMain
 * through the FragmentManager, and the Bluetooth tap does so after a delay.
 */
package com.velnetro.sousvide;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetro.sousvide.Fragments.BluetoothFragment;
import com.velnetro.sousvide.Fragments.SousVideFragment;
import com.velnetro.sousvide.Fragments.TemperatureFragment;
import com.velnetro.sousvide.Fragments.TimingFragment;

/**
 * The bar's look is fixed when it is constructed, and no method here refreshes it. Showing a later
 * change to IsConnect or a different position takes a new instance built over the same views.
 */
public class InitBottomBar {
    /**
     * Static, so it holds the position code of whichever bar was constructed last. It is shared by
     * all instances and readable without a reference to one.
     */
    public static int mPosition = 0;
    /**
     * The tab icons are also the tap targets. The matching TextViews only have their colour
     * changed and never get listeners.
     */
    private ImageView imgSousVide, imgTemp, imgTime;
    private TextView txtSousVide, txtTemp, txtTime, txtBle;
    private FragmentManager fragmentManager;
    /**
     * Only used inside the constructor, to turn colour resource ids into colour values.
     */
    private Context context;
    /**
     * The constructor never sets this, so it stays null until setFragment stores one.
     */
    private Fragment fragment;

    /**
     * Drawable resource ids that the switch chooses for the three tab icons. In a fresh instance
     * they start at 0 and are applied to the views only after the switch.
     */
    private int iSousVide, iTemp, iTime, iBle;
    /**
     * Colour resource ids (R.color values, not ARGB values) for the four labels.
     * ContextCompat.getColor turns them into actual colours after the switch.
     */
    private int tSousVide, tTemp, tTime, tBle;
    /**
     * Static connection flag that is read once per construction. When true, every case shows
     * imgBleConnect and tints the Bluetooth label color_219fd4. Setting it later does not change a
     * bar that already exists.
     */
    public static boolean IsConnect = false;

    /**
     * position sets the bar's layout. 1, 2 and 3 highlight one tab and leave all tabs tappable; 41
     * shows all three inactive but tappable; 4 locks all three. 11, 21 and 31 highlight one tab
     * and leave only that tab tappable. 111, 211 and 311 look like 11, 21 and 31 but leave no tab
     * tappable. view must contain every id looked up below.
     */
    public InitBottomBar(int position, View view, FragmentManager manager, Context context) {
        mPosition = position;
        fragmentManager = manager;
        this.context = context;
        imgSousVide = view.findViewById(R.id.imgSousVide);
        imgTemp = view.findViewById(R.id.imgTemp);
        imgTime = view.findViewById(R.id.imgTime);
        // These three are static fields, so this assignment replaces the icons an earlier bar
        // stored there.
        imgBleOff = view.findViewById(R.id.imgBleOff);
        imgBleConnect = view.findViewById(R.id.imgBleConnect);
        imgBleOn = view.findViewById(R.id.imgBleOn);
        txtSousVide = view.findViewById(R.id.txtSousVide);
        txtTemp = view.findViewById(R.id.txtTemp);
        txtTime = view.findViewById(R.id.txtTime);
        txtBle = view.findViewById(R.id.txtBle);

        // There is no default branch. Any other position leaves every icon and colour id at 0, and
        // sets or clears no listeners, before the shared code after the switch applies the ids.
        switch (position) {
            // Every case sets all three icon ids, all four colour ids, the visibility of the three
            // Bluetooth icons, and a listener or null for all six icons. A new case must do the
            // same, or the apply step after the switch reads 0.
            case 1:
                iSousVide = R.mipmap.ic_menu1_sousvide_on;
                iTemp = R.mipmap.ic_menu3_temp_off;
                iTime = R.mipmap.ic_menu2_time_off;

                tSousVide = R.color.color_7fca1b;
                tTemp = R.color.color_b4b4b4;
                tTime = R.color.color_b4b4b4;

                // Exactly one of the three Bluetooth icons stays visible. The other two become
                // INVISIBLE, which still keeps their space in the layout, unlike GONE.
                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                // Each tap builds a new fragment, so tapping the tab already shown rebuilds that
                // screen instead of doing nothing.
                imgSousVide.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2SousVideFragment();
                    }
                });
                imgTemp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TemperatureFragment();
                    }
                });
                imgTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TimingFragment();
                    }
                });
                // All three Bluetooth icons share the same action in every case, so whichever one
                // is visible leads to the Bluetooth screen.
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // Same as case 1, but the active icon and the color_7fca1b label move to the
            // temperature tab.
            case 2:
                iSousVide = R.mipmap.ic_menu1_sousvide_off;
                iTemp = R.mipmap.ic_menu3_temp_on;
                iTime = R.mipmap.ic_menu2_time_off;

                tSousVide = R.color.color_b4b4b4;
                tTemp = R.color.color_7fca1b;
                tTime = R.color.color_b4b4b4;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                imgSousVide.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2SousVideFragment();
                    }
                });
                imgTemp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TemperatureFragment();
                    }
                });
                imgTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TimingFragment();
                    }
                });
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // Same as case 1, but the active icon and the color_7fca1b label move to the timing
            // tab.
            case 3:
                iSousVide = R.mipmap.ic_menu1_sousvide_off;
                iTemp = R.mipmap.ic_menu3_temp_off;
                iTime = R.mipmap.ic_menu2_time_on;

                tSousVide = R.color.color_b4b4b4;
                tTemp = R.color.color_b4b4b4;
                tTime = R.color.color_7fca1b;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                imgSousVide.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2SousVideFragment();
                    }
                });
                imgTemp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TemperatureFragment();
                    }
                });
                imgTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TimingFragment();
                    }
                });
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // All three tabs get lock icons and the paler color_dcdcdc label. When disconnected,
            // this case and case 41 show imgBleOn with a color_7fca1b label; every other case
            // shows imgBleOff in color_b4b4b4.
            case 4: //锁定 未开启
                iSousVide = R.mipmap.ic_menu1_sousvide_lock;
                iTemp = R.mipmap.ic_menu3_temp_lock;
                iTime = R.mipmap.ic_menu2_time_lock;

                tSousVide = R.color.color_dcdcdc;
                tTemp = R.color.color_dcdcdc;
                tTime = R.color.color_dcdcdc;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.VISIBLE);
                    tBle = R.color.color_7fca1b;
                }

                // Passing null replaces any listener an earlier bar left on these reused views, so
                // the locked tabs ignore taps. Without these lines, the earlier bar's navigation
                // would still work here.
                imgSousVide.setOnClickListener(null);
                imgTemp.setOnClickListener(null);
                imgTime.setOnClickListener(null);
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // The sous vide tab is active and the only tappable tab; temperature and timing show
            // lock icons.
            case 11: //解锁S.V 锁定T.L
                iSousVide = R.mipmap.ic_menu1_sousvide_on;
                iTemp = R.mipmap.ic_menu3_temp_lock;
                iTime = R.mipmap.ic_menu2_time_lock;

                tSousVide = R.color.color_7fca1b;
                tTemp = R.color.color_dcdcdc;
                tTime = R.color.color_dcdcdc;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                imgSousVide.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2SousVideFragment();
                    }
                });
                // These are cleared for the same reason as in case 4, so an earlier bar's
                // listeners on the locked tabs stop working.
                imgTemp.setOnClickListener(null);
                imgTime.setOnClickListener(null);
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // The temperature tab is active and the only tappable tab; the other two show lock
            // icons.
            case 21: //解锁T 锁定S.V.
                iSousVide = R.mipmap.ic_menu1_sousvide_lock;
                iTemp = R.mipmap.ic_menu3_temp_on;
                iTime = R.mipmap.ic_menu2_time_lock;

                tSousVide = R.color.color_dcdcdc;
                tTemp = R.color.color_7fca1b;
                tTime = R.color.color_dcdcdc;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                // Null clears listeners an earlier bar may have left on the locked sous vide and
                // timing icons.
                imgSousVide.setOnClickListener(null);
                imgTemp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TemperatureFragment();
                    }
                });
                imgTime.setOnClickListener(null);
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // The timing tab is active and the only tappable tab; sous vide and temperature show
            // lock icons.
            case 31: //解锁时间 锁定S.V.和温度
                iSousVide = R.mipmap.ic_menu1_sousvide_lock;
                iTemp = R.mipmap.ic_menu3_temp_lock;
                iTime = R.mipmap.ic_menu2_time_on;

                tSousVide = R.color.color_dcdcdc;
                tTemp = R.color.color_dcdcdc;
                tTime = R.color.color_7fca1b;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                imgSousVide.setOnClickListener(null);
                imgTemp.setOnClickListener(null);
                imgTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TimingFragment();
                    }
                });
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // All three tabs look inactive in color_b4b4b4 but stay tappable. As in case 4, a
            // disconnected state shows imgBleOn and a color_7fca1b Bluetooth label.
            case 41: //未锁定
                iSousVide = R.mipmap.ic_menu1_sousvide_off;
                iTemp = R.mipmap.ic_menu3_temp_off;
                iTime = R.mipmap.ic_menu2_time_off;

                tSousVide = R.color.color_b4b4b4;
                tTemp = R.color.color_b4b4b4;
                tTime = R.color.color_b4b4b4;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.VISIBLE);
                    tBle = R.color.color_7fca1b;
                }

                imgSousVide.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2SousVideFragment();
                    }
                });
                imgTemp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TemperatureFragment();
                    }
                });
                imgTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2TimingFragment();
                    }
                });
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // Looks the same as case 11, but all three tab listeners are cleared below, so only
            // the Bluetooth icons respond.
            case 111://解锁S.V 锁定T.L
                iSousVide = R.mipmap.ic_menu1_sousvide_on;
                iTemp = R.mipmap.ic_menu3_temp_lock;
                iTime = R.mipmap.ic_menu2_time_lock;

                tSousVide = R.color.color_7fca1b;
                tTemp = R.color.color_dcdcdc;
                tTime = R.color.color_dcdcdc;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                // Even the active-looking sous vide icon gets null here, which is what sets this
                // case apart from case 11.
                imgSousVide.setOnClickListener(null);
                imgTemp.setOnClickListener(null);
                imgTime.setOnClickListener(null);
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // Looks the same as case 21, but no tab is tappable; only the Bluetooth icons respond.
            case 211://解锁T 锁定S.V.
                iSousVide = R.mipmap.ic_menu1_sousvide_lock;
                iTemp = R.mipmap.ic_menu3_temp_on;
                iTime = R.mipmap.ic_menu2_time_lock;

                tSousVide = R.color.color_dcdcdc;
                tTemp = R.color.color_7fca1b;
                tTime = R.color.color_dcdcdc;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                imgSousVide.setOnClickListener(null);
                imgTemp.setOnClickListener(null);
                imgTime.setOnClickListener(null);
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
            // Looks the same as case 31, but no tab is tappable; only the Bluetooth icons respond.
            case 311://解锁时间 锁定S.V.和温度
                iSousVide = R.mipmap.ic_menu1_sousvide_lock;
                iTemp = R.mipmap.ic_menu3_temp_lock;
                iTime = R.mipmap.ic_menu2_time_on;

                tSousVide = R.color.color_dcdcdc;
                tTemp = R.color.color_dcdcdc;
                tTime = R.color.color_7fca1b;

                if (IsConnect) {
                    imgBleOff.setVisibility(View.INVISIBLE);
                    imgBleConnect.setVisibility(View.VISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_219fd4;
                } else {
                    imgBleOff.setVisibility(View.VISIBLE);
                    imgBleConnect.setVisibility(View.INVISIBLE);
                    imgBleOn.setVisibility(View.INVISIBLE);
                    tBle = R.color.color_b4b4b4;
                }

                imgSousVide.setOnClickListener(null);
                imgTemp.setOnClickListener(null);
                imgTime.setOnClickListener(null);
                imgBleOff.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                imgBleOn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        go2BluetoothFragment();
                    }
                });
                break;
        }
        // Icons and label colours are applied once here, after the switch, so each case only has
        // to choose ids. With the case 1 values, imgSousVide gets ic_menu1_sousvide_on and the
        // other two tabs get their _off drawables.
        imgSousVide.setImageResource(iSousVide);
        imgTemp.setImageResource(iTemp);
        imgTime.setImageResource(iTime);

        // ContextCompat.getColor resolves the colour resource id into a colour value. It works on
        // API levels below 23, where Context.getColor does not exist.
        txtSousVide.setTextColor(ContextCompat.getColor(context, tSousVide));
        txtTemp.setTextColor(ContextCompat.getColor(context, tTemp));
        txtTime.setTextColor(ContextCompat.getColor(context, tTime));
        // The Bluetooth label takes tBle from the IsConnect branch. It is color_219fd4 when
        // connected in any case, color_7fca1b when disconnected in case 4 or 41, and color_b4b4b4
        // otherwise.
        txtBle.setTextColor(ContextCompat.getColor(context, tBle));
    }

    /**
     * Replaces whatever is in R.id.frameMain with a new SousVideFragment as soon as the tab is
     * tapped. The transaction is not added to the back stack, so Back does not return to the
     * previous tab.
     */
    private void go2SousVideFragment() {
        Log.v(this.getClass().getName(), "go2SousVideFragment");
        // commit() schedules the transaction on the main thread instead of running it at once. It
        // throws IllegalStateException if the activity's state has already been saved.
        fragmentManager
                .beginTransaction()
                .replace(R.id.frameMain, new SousVideFragment())
                .commit();
    }

    /**
     * Same pattern as go2SousVideFragment, with a new TemperatureFragment in R.id.frameMain.
     */
    private void go2TemperatureFragment() {
        Log.v(this.getClass().getName(), "go2TemperatureFragment");
        fragmentManager
                .beginTransaction()
                .replace(R.id.frameMain, new TemperatureFragment())
                .commit();
    }

    /**
     * Same pattern as go2SousVideFragment, with a new TimingFragment in R.id.frameMain.
     */
    private void go2TimingFragment() {
        Log.v(this.getClass().getName(), "go2TimingFragment");
        fragmentManager
                .beginTransaction()
                .replace(R.id.frameMain, new TimingFragment())
                .commit();
    }

    /**
     * Unlike the tab methods, this waits 600 ms before replacing R.id.frameMain. Each tap posts
     * its own replace, so several taps within that window produce several replacements once the
     * delay runs out. The screen may have been left or its state saved by then, so the replace
     * allows state loss.
     */
    private void go2BluetoothFragment() {
        Log.v(this.getClass().getName(), "go2BluetoothFragment");
        // The no-argument Handler binds to the calling thread's Looper. Here it is called from a
        // click listener, which runs on the main thread, so run() executes there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // fragmentManager is read from this instance when run() fires. The delayed replace
                // therefore still uses the manager given at construction, even if a newer bar has
                // been built in the meantime.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.frameMain, new BluetoothFragment())
                        .commitAllowingStateLoss();
            }
        }, 600);
    }

    /**
     * Public and static, so other classes can change which Bluetooth icon shows without a bar
     * instance. Each constructor overwrites them with the views of the layout it was given.
     */
    public static ImageView imgBleOff, imgBleConnect, imgBleOn;

    /**
     * Returns the fragment last stored by setFragment, or null if none has been stored.
     */
    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Only stores the reference; it changes neither the bar's views nor what R.id.frameMain shows.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
