/*
 * Drives the DCalc activity under Robolectric by clicking its views as a user would, then checks
 * its displays: the expression line, the decimal line, eight hex digit views and eight four-bit
 * binary views. Before each test, start builds a fresh activity. press fails on any disabled view,
 * so the tests also check which keys each base enables. assertShows derives the expected hex and
 * binary text from the same value as the decimal text, cut to 32 bits. The menu helpers fill a
 * RoboMenu through the activity's own callbacks and read the clipboard to check the copy actions.
 */
package net.elrotix.dcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.Menu;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class DCalcTest {
	/**
	 * Index 0 holds the least significant digit or group, so hex and bin read from 7 down to build
	 * the text most significant first.
	 */
	static final int[] HEX = {R.id.DISPHEX0, R.id.DISPHEX1, R.id.DISPHEX2, R.id.DISPHEX3, R.id.DISPHEX4, R.id.DISPHEX5, R.id.DISPHEX6, R.id.DISPHEX7};
	static final int[] BIN = {R.id.DISPBIN0, R.id.DISPBIN1, R.id.DISPBIN2, R.id.DISPBIN3, R.id.DISPBIN4, R.id.DISPBIN5, R.id.DISPBIN6, R.id.DISPBIN7};

	/**
	 * Indexed by digit value, so DIGIT[10] is ButtonA; type maps Character.digit results straight
	 * into this array.
	 */
	static final int[] DIGIT = {R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6, R.id.Button7,
		R.id.Button8, R.id.Button9, R.id.ButtonA, R.id.ButtonB, R.id.ButtonC, R.id.ButtonD, R.id.ButtonE, R.id.ButtonF};

	ActivityController<DCalc> controller;
	DCalc calc;

	@Before
	public void start(){
		// setup takes the activity through create, start and resume, so key sizing and saved
		// settings are already applied when a test begins.
		controller = Robolectric.buildActivity(DCalc.class).setup();
		calc = controller.get();
		}

	/** Touches each view as a user would: a disabled one fails the test. */
	void press(int... ids){
		for(int id : ids){
			// The resource entry name puts the key's name in the failure message, as in "Button2
			// is disabled".
			assertTrue(calc.getResources().getResourceEntryName(id) + " is disabled", calc.findViewById(id).isEnabled());
			calc.findViewById(id).performClick();
			}
		}

	void type(String digits){
		// With radix 16, Character.digit gives 0 to 15 for 0-9 and A-F in either case; any other
		// character gives -1 and an ArrayIndexOutOfBoundsException.
		for(char c : digits.toCharArray()){press(DIGIT[Character.digit(c, 16)]);}
		}

	String text(int id){
		return ((TextView)calc.findViewById(id)).getText().toString();
		}

	String hex(){
		String ret = "";
		for(int i = 7;i >= 0;i--){ret += text(HEX[i]);}
		return ret;
		}

	String bin(){
		String ret = "";
		for(int i = 7;i >= 0;i--){ret += text(BIN[i]);}
		return ret;
		}

	void assertShows(String expression, long value){
		assertEquals(expression, text(R.id.DISPCALC01));
		assertEquals(String.valueOf(value), text(R.id.DISPDEC01));
		// The int cast keeps only the low 32 bits, so -1 formats as FFFFFFFF, and %08X pads 15 to
		// 0000000F.
		assertEquals(String.format("%08X", (int)value), hex());
		// toBinaryString drops leading zeros, so the bits are right-aligned in 32 spaces that
		// become zeros: 5 gives 29 zeros then 101.
		assertEquals(String.format("%32s", Integer.toBinaryString((int)value)).replace(' ', '0'), bin());
		}

	Menu menu(){
		Menu menu = new RoboMenu(calc);
		calc.onPrepareOptionsMenu(menu);
		return menu;
		}

	/** Selects item id from the prepared menu, looking in the copy submenu too. */
	void select(int id){
		Menu menu = menu();
		// Item 0 must carry the copy submenu; ids 11 to 14 are found there, and other ids such as
		// 2 fall back to the top-level menu.
		Menu copy = menu.getItem(0).getSubMenu();
		calc.onOptionsItemSelected(copy.findItem(id) != null ? copy.findItem(id) : menu.findItem(id));
		}

	String clipboard(){
		return ((ClipboardManager)calc.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		}

	@Test
	public void opensInDecimalWithKeysSizedToTheScreen(){
		assertTrue(((RadioButton)calc.findViewById(R.id.DRadio)).isChecked());
		assertEquals("0", text(R.id.DISPDEC01));
		for(int i = 0;i < 8;i++){
			assertEquals("0", text(HEX[i]));
			assertEquals("0000", text(BIN[i]));
			}
		for(int id : new int[] {R.id.ButtonA, R.id.ButtonB, R.id.ButtonC, R.id.ButtonD, R.id.ButtonE, R.id.ButtonF}){
			assertFalse(calc.findViewById(id).isEnabled());
			}
		assertTrue(calc.findViewById(R.id.Button9).isEnabled());
		// Robolectric's screen is 470dp high at density 1, below the 569.33dp reference: keys of
		// 48 * (470 - 94) / 475.33 = 37.97dp, so 37 px, and text of 37.97 / 2.5, so 15.
		assertEquals(37, calc.findViewById(R.id.Button1).getLayoutParams().height);
		// ENT is expected at twice the key height: 2 x 37 = 74.
		assertEquals(74, calc.findViewById(R.id.ButtonENT).getLayoutParams().height);
		assertEquals(15, ((Button)calc.findViewById(R.id.ButtonTASU)).getTextSize(), 0);
		}

	@Test
	@Config(qualifiers = "h640dp")
	public void keysAreFixedAtOrAboveTheReferenceHeight(){
		// Above the reference height the sizes stay fixed at these values and do not grow with the
		// screen.
		assertEquals(72, calc.findViewById(R.id.Button1).getLayoutParams().height);
		assertEquals(18, ((Button)calc.findViewById(R.id.ButtonSFTL)).getTextSize(), 0);
		}

	@Test
	public void entersNumbersInTheChosenBase(){
		// A then 1 in hex gives 0xA1 = 161, and the expression stays empty because no operator was
		// pressed; after a hex entry, DRadio is expected to be disabled.
		press(R.id.HRadio, R.id.ButtonA, R.id.Button1);
		assertShows("", 0xA1);
		assertFalse(calc.findViewById(R.id.DRadio).isEnabled());
		// In binary, digits above 1 and the letters are disabled, so 101 gives 5.
		press(R.id.ButtonCLS, R.id.BRadio);
		type("101");
		assertShows("", 5);
		assertFalse(calc.findViewById(R.id.Button2).isEnabled());
		assertFalse(calc.findViewById(R.id.ButtonA).isEnabled());
		}

	@Test
	public void entryStopsAtEachBaseLimit(){
		// The eleventh digit would pass 2147483647, so the last 8 is dropped and press still
		// passes because the key stays enabled.
		type("21474836478");
		assertShows("", 2147483647L);
		press(R.id.ButtonCLS);
		type("214748364");
		// Negating 214748364 and then adding 8 reaches -2147483648, the lowest 32-bit value; the
		// further 0 is dropped.
		press(R.id.ButtonNEG, R.id.Button8, R.id.Button0);
		assertShows("", -2147483648L);
		press(R.id.ButtonCLS, R.id.HRadio);
		type("999999999");
		// Hex entry stops at eight digits; 99999999 read as 32 bits is negative, hence the
		// subtraction of 2^32.
		assertShows("", 0x99999999L - 0x100000000L);
		press(R.id.ButtonCLS, R.id.BRadio);
		// Entry stops at 32 ones, which read as -1.
		for(int i = 0;i < 33;i++){press(R.id.Button1);}
		assertShows("", -1);
		}

	@Test
	public void calculatesWithPrecedenceAndParentheses(){
		// Each case starts right after the previous ENT without CLS, so a finished result does not
		// block new input.
		press(R.id.Button1, R.id.Button2, R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT);
		assertShows("12+3=15", 15);
		press(R.id.Button1, R.id.ButtonTASU, R.id.Button2, R.id.ButtonKAKE, R.id.Button3, R.id.ButtonENT);
		assertShows("1+2x3=7", 7);
		press(R.id.Button9, R.id.ButtonNEG, R.id.ButtonWARU, R.id.Button2, R.id.ButtonENT);
		// Negative operands appear in parentheses, and -9/2 gives -4, truncating toward zero as
		// Java integer division does.
		assertShows("(-9)/2=-4", -4);
		press(R.id.Button2, R.id.ButtonKAKO1, R.id.Button3, R.id.ButtonHIKU, R.id.Button1, R.id.ButtonKAKO2, R.id.ButtonENT);
		assertShows("2x(3-1)=4", 4);
		}

	@Test
	public void evaluatesLogicOperators(){
		// Each row is 6 op 3, that is 110 op 011: and gives 010 = 2, or 111 = 7, xor 101 = 5, and
		// xnor ~5 = -6.
		int[][] cases = {{R.id.ButtonAND, 2}, {R.id.ButtonOR, 7}, {R.id.ButtonXOR, 5}, {R.id.ButtonXNOR, -6}};
		String[] words = {"and", "or", "xor", "xnor"};
		for(int i = 0;i < cases.length;i++){
			press(R.id.Button6, cases[i][0], R.id.Button3, R.id.ButtonENT);
			assertShows("6" + words[i] + "3=" + cases[i][1], cases[i][1]);
			}
		// not takes its operand directly after the word and gives the complement, ~5 = -6, also
		// inside parentheses.
		press(R.id.ButtonCLS, R.id.ButtonNOT, R.id.Button5, R.id.ButtonENT);
		assertShows("not5=-6", -6);
		press(R.id.ButtonCLS, R.id.ButtonKAKO1, R.id.ButtonNOT, R.id.Button5, R.id.ButtonKAKO2, R.id.ButtonENT);
		assertShows("(not5)=-6", -6);
		}

	@Test
	public void showsErrorsInTheExpression(){
		press(R.id.Button5, R.id.ButtonWARU, R.id.ButtonENT);
		// ENT right after the operator shows the missing operand as 0, so the result is zero
		// divide and the value shown returns to 0.
		assertShows("5/0=zero divide", 0);
		type("2147483647");
		press(R.id.ButtonTASU, R.id.Button1, R.id.ButtonENT);
		// 2147483647+1 passes 32 bits and is reported as overflow instead of wrapping.
		assertShows("2147483647+1=overflow", 0);
		press(R.id.Button1, R.id.Button2, R.id.ButtonTASU, R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT);
		// Only the expression line is checked for the doubled operator.
		assertEquals("12++3=error", text(R.id.DISPCALC01));
		}

	@Test
	public void tokenOverEndsAnExpressionOfMoreThanFiftyTokens(){
		// 24 pairs plus the final operand make 49 tokens and still give 25; with 25 pairs there
		// are 51, which ends in token over.
		for(int i = 0;i < 24;i++){press(R.id.Button1, R.id.ButtonTASU);}
		press(R.id.Button1, R.id.ButtonENT);
		assertEquals(25, Long.parseLong(text(R.id.DISPDEC01)));
		for(int i = 0;i < 25;i++){press(R.id.Button1, R.id.ButtonTASU);}
		press(R.id.Button1, R.id.ButtonENT);
		assertEquals("token over", text(R.id.DISPCALC01));
		// In hex, each operand above 7FFFFFFF becomes three tokens, so 13 of them are too many.
		press(R.id.ButtonCLS, R.id.HRadio);
		// 13 operands of three tokens plus 13 operators come to 52 tokens.
		for(int i = 0;i < 13;i++){type("FFFFFFFF");press(R.id.ButtonTASU);}
		press(R.id.ButtonENT);
		assertEquals("token over", text(R.id.DISPCALC01));
		}

	@Test
	public void enterKeepsALoneNumber(){
		press(R.id.Button5, R.id.ButtonENT);
		assertShows("5", 5);
		// Item 14 copies the decimal value, here the lone 5 kept after ENT.
		select(14);
		assertEquals("5", clipboard());
		// The kept 5 becomes the first operand of the next expression.
		press(R.id.ButtonTASU, R.id.Button1, R.id.ButtonENT);
		assertShows("5+1=6", 6);
		}

	@Test
	public void rewritesAResultInTheNewBase(){
		// Switching to hex after a result rewrites the whole expression in hex and tags it (H);
		// switching back to decimal restores the decimal form.
		press(R.id.Button1, R.id.Button2, R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT, R.id.HRadio);
		assertShows("C+3=F(H)", 15);
		press(R.id.DRadio);
		assertShows("12+3=15", 15);
		// In binary the expression is still written in hex: 85 is 0x55 and 88 is 0x58.
		press(R.id.Button8, R.id.Button5, R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT, R.id.BRadio);
		assertShows("55+3=58(H)", 88);
		}

	@Test
	public void carriesNegativeOperandsThroughAChangeOfBase(){
		press(R.id.Button5, R.id.ButtonNEG, R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT);
		assertShows("(-5)+3=-2", -2);
		press(R.id.BRadio);
		// -5 becomes its 32-bit pattern FFFFFFFB and loses its parentheses; -2 likewise becomes
		// FFFFFFFE.
		assertShows("FFFFFFFB+3=FFFFFFFE(H)", -2);
		press(R.id.DRadio);
		assertShows("(-5)+3=-2", -2);
		}

	@Test
	public void negatesTheInput(){
		// ButtonNEG negates the current input in place, and the next operator writes it into the
		// expression in parentheses.
		press(R.id.Button5, R.id.ButtonNEG);
		assertShows("", -5);
		press(R.id.ButtonKAKE);
		assertEquals("(-5)x", text(R.id.DISPCALC01));
		}

	@Test
	public void incrementsAndDecrementsWithinThirtyTwoBits(){
		// ButtonINC on the result 15 gives 16 and leaves the expression empty.
		press(R.id.Button1, R.id.Button2, R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT, R.id.ButtonINC);
		assertShows("", 16);
		press(R.id.ButtonCLS);
		type("2147483647");
		// Increment and decrement stop at the 32-bit limits instead of wrapping.
		press(R.id.ButtonINC);
		assertShows("", 2147483647L);
		press(R.id.ButtonCLS);
		type("214748364");
		press(R.id.ButtonNEG, R.id.Button8, R.id.ButtonDEC);
		assertShows("", -2147483648L);
		}

	@Test
	public void shiftsThirtyTwoBits(){
		type("1073741824");
		// 1073741824 is 2^30, so one left shift sets only the sign bit, giving -2147483648.
		press(R.id.ButtonSFTL);
		assertShows("", -2147483648L);
		// -2 is FFFFFFFE; the right shift brings in a zero, giving 7FFFFFFF = 2147483647.
		press(R.id.ButtonCLS, R.id.Button2, R.id.ButtonNEG, R.id.ButtonSFTR);
		assertShows("", 2147483647L);
		// After shifting the pending 1 right, the expression is expected to be empty with 0 shown,
		// and HRadio enabled.
		press(R.id.ButtonCLS, R.id.Button1, R.id.ButtonTASU, R.id.Button1, R.id.ButtonSFTR);
		assertShows("", 0);
		assertTrue(calc.findViewById(R.id.HRadio).isEnabled());
		}

	@Test
	public void deletesDigitsOperatorsAndResults(){
		type("123");
		press(R.id.ButtonDEL);
		assertShows("", 12);
		// Deleting an operator just pressed goes back to the operand 12 with an empty expression.
		press(R.id.ButtonAND, R.id.ButtonDEL);
		assertShows("", 12);
		// DEL after a result drops the last operand from the expression and makes it the input
		// again: 12+3 becomes 12+ with 3 shown.
		press(R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT, R.id.ButtonDEL);
		assertShows("12+", 3);
		}

	@Test
	public void deletesANegativeOperandWhole(){
		// The first DEL removes the operator after (-12) and shows 0; the second removes (-12)
		// whole and makes -12 the input again.
		press(R.id.Button3, R.id.ButtonTASU, R.id.Button1, R.id.Button2, R.id.ButtonNEG, R.id.ButtonKAKE, R.id.ButtonDEL);
		assertShows("3+(-12)", 0);
		press(R.id.ButtonDEL);
		assertShows("3+", -12);
		}

	@Test
	public void clearsEverything(){
		press(R.id.Button1, R.id.Button2, R.id.ButtonTASU, R.id.Button3, R.id.ButtonCLS);
		assertShows("", 0);
		// After CLS, hex can be chosen again and F enters 15.
		press(R.id.HRadio, R.id.ButtonF);
		assertShows("", 15);
		}

	@Test
	public void copiesEachValueFromTheMenu(){
		press(R.id.Button1, R.id.Button2, R.id.ButtonTASU, R.id.Button3, R.id.ButtonENT);
		Menu copy = menu().getItem(0).getSubMenu();
		assertEquals("12+3=15", copy.findItem(11).getTitle().toString());
		// Ids 11 to 14 copy the expression, binary, hex and decimal text in that order, and each
		// title shows the text it will copy.
		String[] expected = {"12+3=15", "00000000000000000000000000001111", "0000000F", "15"};
		for(int i = 0;i < 4;i++){
			assertEquals(expected[i], copy.findItem(11 + i).getTitle().toString());
			select(11 + i);
			assertEquals(expected[i], clipboard());
			}
		}

	@Test
	public void savesKeyVibrationAndVibratesEachKey(){
		assertEquals(calc.getString(R.string.vibon_str), menu().findItem(2).getTitle().toString());
		select(2);
		// Item 2 stores VSW = 1 in the HexBinCalcSetting preferences.
		assertEquals(1, calc.getSharedPreferences("HexBinCalcSetting", Context.MODE_PRIVATE).getInt("VSW", 0));
		controller.pause().stop().destroy();
		// Rebuilding through start makes the activity read the setting back, after which the title
		// offers the opposite choice.
		start();
		assertEquals(calc.getString(R.string.viboff_str), menu().findItem(2).getTitle().toString());
		press(R.id.Button1);
		// With VSW set, each key press vibrates for 42 ms.
		assertEquals(42, shadowOf((Vibrator)calc.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		select(2);
		assertEquals(calc.getString(R.string.vibon_str), menu().findItem(2).getTitle().toString());
		}
	}
