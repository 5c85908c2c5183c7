/*
 * Replays a list of words from the keys system property, separated by spaces, against DCalc under
 * Robolectric and prints the resulting displays for a person to read, with no assertions. Each
 * word clicks a view found by name through reflection on R.id, rebuilds the activity, lists the
 * menu, or selects a menu item and prints the clipboard. The activity is fetched again for each
 * word, so words after restart act on the new instance. At the end it prints the expression,
 * decimal, hex and binary displays and any vibration length.
 */
package net.elrotix.dcalc;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts DCalc in Robolectric, which stands in for the phone, and presses what -Dkeys names:
 * R.id names of keys and radio buttons, "menu", "menuN" (selects item N) and "restart".
 * mvn -q test -Dtest=Launcher -Dkeys="Button1 Button2 ButtonTASU Button3 ButtonENT"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		ActivityController<DCalc> dcalc = Robolectric.buildActivity(DCalc.class).setup();
		// With no property, the split yields one empty word, which every branch skips.
		for(String word : System.getProperty("keys", "").trim().split("\\s+")){
			DCalc activity = dcalc.get();
			if(word.equals("restart")){
				dcalc.pause().stop().destroy();
				dcalc = Robolectric.buildActivity(DCalc.class).setup();
				}
			else if(word.startsWith("menu")){
				Menu menu = new RoboMenu(activity);
				activity.onPrepareOptionsMenu(menu);
				Menu copy = menu.getItem(0).getSubMenu();
				if(word.equals("menu")){
					System.out.println(menu.getItem(0).getTitle() + ": " + titles(copy) + "; " + titles(menu));
					continue;
					}
				int id = Integer.parseInt(word.substring(4));
				// As in the tests, ids 11 to 14 come from the copy submenu and other ids from the
				// top-level menu.
				MenuItem item = (copy.findItem(id) != null) ? copy.findItem(id) : menu.findItem(id);
				activity.onOptionsItemSelected(item);
				ClipboardManager clip = (ClipboardManager)activity.getSystemService(DCalc.CLIPBOARD_SERVICE);
				System.out.println(word + " " + item.getTitle() + ", clipboard: " + clip.getText());
				}
			else if(!word.isEmpty()){
				// getField throws NoSuchFieldException for a name not in R.id, which ends the run.
				View v = activity.findViewById(R.id.class.getField(word).getInt(null));
				// A disabled view is reported and skipped instead of failing the run.
				if(v.isEnabled()){v.performClick();}
				else{System.out.println(word + " is disabled");}
				}
			}
		DCalc activity = dcalc.get();
		String hex = "", bin = "";
		for(int i = 7;i >= 0;i--){
			hex += text(activity, R.id.class.getField("DISPHEX" + i).getInt(null));
			// Each binary group is followed by a space, and the last one is trimmed when printed.
			bin += text(activity, R.id.class.getField("DISPBIN" + i).getInt(null)) + " ";
			}
		System.out.println("expression: " + text(activity, R.id.DISPCALC01));
		System.out.println("decimal:    " + text(activity, R.id.DISPDEC01));
		System.out.println("hex:        " + hex);
		System.out.println("binary:     " + bin.trim());
		Vibrator vibrator = (Vibrator)activity.getSystemService(DCalc.VIBRATOR_SERVICE);
		// Zero means no key vibrated, so that line is left out.
		if(shadowOf(vibrator).getMilliseconds() > 0){
			System.out.println("vibrated:   " + shadowOf(vibrator).getMilliseconds() + " ms");
			}
		}

	private static String text(DCalc activity, int id){
		return ((TextView)activity.findViewById(id)).getText().toString();
		}

	private static String titles(Menu menu){
		String ret = "";
		for(int i = 0;i < menu.size();i++){
			// Items with a submenu are skipped, because the copy heading and its items are printed
			// separately.
			if(!menu.getItem(i).hasSubMenu()){
				ret += "[" + menu.getItem(i).getItemId() + "] " + menu.getItem(i).getTitle() + " ";
				}
			}
		return ret.trim();
		}
	}
