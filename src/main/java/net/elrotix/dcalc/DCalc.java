/*
 * Runs a 32-bit programmer's calculator screen that takes numbers in decimal, hex or binary and
 * shows the current value in all three forms. Digit, increment, shift and mode keys edit the value
 * in mDNum through numClickListener. Operator keys in funcClickListener move that value, plus an
 * operator word, into the expression string mDBuff. On Enter, Calc rewrites mDBuff to
 * one-character operators and splits it into the mTok slots. It then converts hex tokens to
 * decimal, turns them into postfix in mBuf with logic, expression, term and factor, and evaluates
 * that on a long stack. Values are shown through AllDisp; switching mode after a result rebuilds
 * mDBuff from the tokens Calc left behind, and the vibration setting is kept in shared
 * preferences.
 */
package net.elrotix.dcalc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Input state lives in two flags. mInpSW is 1 while an expression is being typed and 0 when a
 * result is shown or after a clear. mResultSW is 1 right after Enter. The next digit, operator or
 * Del reads both flags to decide whether to start fresh or keep editing.
 */
public class DCalc extends Activity {
	
	//キーのタイプによって画面サイズが違う為、計算した。
	static final float mXPeriaDP = 569.3333f;														//画面の高さ(DP)
	static final float mXperiaKeyDP = 475.3333f;	 												//キーボードの高さ(DP)
	/**
	 * Display height in dp. onCreate subtracts it from the screen height before scaling the key
	 * rows.
	 */
	static final float mDispDP = 94;
	
	/**
	 * Also the number of four-bit groups in the binary display, since 8 x 4 = 32 bits.
	 */
	static final int mHexCountMax = 8;																//最大文字数
	static final int mBinCountMax = 32;																//最大文字数
	
	/**
	 * Signed 32-bit bounds. Decimal entry is refused outside them, and DecDisp wraps values that
	 * cross them.
	 */
	static final long mNumMin = -2147483648L;
	static final long mNumMax = 2147483647L;
	
	/**
	 * Equals -2^32. DecDisp subtracts it, which adds 2^32, to bring a value below mNumMin back
	 * into range.
	 */
	static final long mSysMin = -4294967296L;
	
	/**
	 * Each token slot holds up to 20 chars, and a zero char ends the token; Token gives up once it
	 * would pass this count.
	 */
	static final int mTokenMax = 50;																//トークンの最大数
	char mTok[][] = new char[mTokenMax][20];   														//トークンの文字列
	/**
	 * Postfix output of the parser; numbers keep their digit text and each operator is one char.
	 */
	char mBuf[][] = new char[mTokenMax][20];   															//演算途中
	/**
	 * First char of the current token; it is 0 once the parser runs past the last token.
	 */
	char mC;
	char mCBuf[] = new char[20];
	/**
	 * Index of the next token GetC will read. After Calc it equals the number of tokens consumed,
	 * which ChangeResult uses as the loop bound.
	 */
	int mTCounter = 0;      																		//トークンのカウンター
	/**
	 * Next free slot in mBuf, advanced by PutBuff and PutBuffC.
	 */
	int mBCounter = 0;    																			//演算途中
	int mErr = 0;
	int mInpSW = 0;																					//入力ＳＷ
	int mResultSW = 0;																				//演算ＳＷ 1時入力しない。
	/**
	 * Set to 1 after ")" is pressed, so the next operator does not append the display value a
	 * second time.
	 */
	int mKSW = 0;
			
	/**
	 * Copies of the last in-range result. mAns decides whether "not" pressed first pulls the shown
	 * value into the expression.
	 */
	long mLastAns = 0;																				//結果を返す
	long mAns = 0;
	
	/**
	 * Besides the codes above, the shown code also uses 4 for too many tokens, 5 for division by
	 * zero and 6 for an operator with fewer than two operands.
	 */
	int mErrFlag = 0;																				//エラー ０＝エラーなし　１＝オーバーフローエラー　２＝演算子などの文法エラー
	
	/**
	 * Both strings feed the copy submenu; they are refreshed by HexDisp and BinDisp.
	 */
	String mLastHex = "00000000";																	//最後に入力すされた16進数の文字列
	String mLastBin = "00000000000000000000000000000000";											//最後に入力された２進数の文字列
	
	/**
	 * Decimal text of mDNum, refreshed after each key that changes it.
	 */
	String dnums = "0";
	/**
	 * 1 means each key press vibrates; it is saved under "VSW".
	 */
	int mVSW;
	
	Vibrator vibrator;
	/**
	 * mDBuff after word operators and "(-n)" groups have been rewritten for the tokenizer.
	 */
	String mBuff= "";																				//計算する文字
	/**
	 * Expression as the user sees it, with "x" for multiply and words such as "and" and "xor".
	 * Calc appends "=" and the result or an error text to it.
	 */
	String mDBuff= "";																					//表示する計算文字列
	int mDispSW = DECDISP;																				//0=>10進数 1=>16進数 2=>２進数
	
	/**
	 * "-2147483648" is 11 characters, the longest decimal a 32-bit value can need.
	 */
	static final int mMaxLength = 11;
	
	/**
	 * Error texts are appended to the expression after "=", except token over, which replaces it.
	 */
	static final String mErrOverflowStr = "overflow";
	static final String mErrStr = "error";
	static final String mErrTokenOverStr = "token over";
	static final String mErrZeroDivideStr = "zero divide";
	
	String mTmp = "";
	String mLogStr="";
	
	/**
	 * Ratio of the screen height in dp to mXPeriaDP. Below 1.0 the keys are shrunk to fit.
	 */
	float mScale = 0;
	int mBHSize = 0;
	float mFSize = 20;
		
	/**
	 * The index of each id equals the digit value it enters, so A is 10 and F is 15.
	 */
	static final int[] mNumButtonId = new int[] {
		R.id.Button0,R.id.Button1,R.id.Button2,R.id.Button3,
		R.id.Button4,R.id.Button5,R.id.Button6,R.id.Button7,
		R.id.Button8,R.id.Button9,R.id.ButtonA,R.id.ButtonB,
		R.id.ButtonC,R.id.ButtonD,R.id.ButtonE,R.id.ButtonF
	};
	private Button [] mNumButton = new Button[16];
	
	static final int mNegButtonId = R.id.ButtonNEG;
	private Button mNegButton;
	
	static final int mDelButtonId = R.id.ButtonDEL;
	private Button mDelButton;
	
	static final int mXNORButtonId = R.id.ButtonXNOR;
	private Button mXNORButton;
	
	static final int mClsButtonId = R.id.ButtonCLS;
	private Button mClsButton;
	
	static final int mORButtonId = R.id.ButtonOR;
	private Button mORButton;
	
	static final int mXORButtonId = R.id.ButtonXOR;  
	private Button mXORButton;
	
	static final int mNOTButtonId = R.id.ButtonNOT;   
	private Button mNOTButton;
	
	static final int mANDButtonId = R.id.ButtonAND;
	private Button mANDButton;
	
	/**
	 * funcClickListener appends "x" to the expression for this key.
	 */
	static final int mKAKEButtonId = R.id.ButtonKAKE;
	private Button mKAKEButton;
	
	/**
	 * funcClickListener appends "/" for this key.
	 */
	static final int mWARUButtonId = R.id.ButtonWARU;
	private Button mWARUButton;
	
	/**
	 * funcClickListener appends "+" for this key.
	 */
	static final int mTASUButtonId = R.id.ButtonTASU;
	private Button mTASUButton;
	
	/**
	 * funcClickListener appends "-" for this key.
	 */
	static final int mHIKUButtonId = R.id.ButtonHIKU;
	private Button mHIKUButton;
	
	/**
	 * Enter key; it is laid out twice the height of the others.
	 */
	static final int mEntButtonId = R.id.ButtonENT;
	private Button mEntButton;
	
	static final int mIncButtonId = R.id.ButtonINC;
	private Button mIncButton;
	
	static final int mDecButtonId = R.id.ButtonDEC;
	private Button mDecButton;
	
	static final int mKako1ButtonId = R.id.ButtonKAKO1;
	private Button mKako1Button;
	
	static final int mKako2ButtonId = R.id.ButtonKAKO2;
	private Button mKako2Button;
	
	static final int mShiftLButtonId = R.id.ButtonSFTL;
	private Button mShiftLButton;
	
	static final int mShiftRButtonId = R.id.ButtonSFTR;
	private Button mShiftRButton;
	
	int mCount = 0;
	int mClsCount = 0;
	
	/**
	 * Value being typed or the last result. Digit, Del, shift and sign keys change it in place.
	 */
	long mDNum = 0;
	/**
	 * mDNum multiplied by the active radix, before the new digit is added.
	 */
	long mDTmp = 0;
	
	long [] mNumBuff = new long[mBinCountMax];
	int [] mFuncBuff = new int[mBinCountMax];		
	
	/**
	 * funcClickListener matches ids against this list. Clear and Del are handled before the list
	 * is searched, and increment, decrement and the shifts go to numClickListener.
	 */
	static final int[] mFuncButtonId = new int [] {
		mNegButtonId,mDelButtonId,mXNORButtonId,mClsButtonId,mORButtonId,mXORButtonId,mNOTButtonId,mANDButtonId,mKAKEButtonId,mWARUButtonId,mTASUButtonId,mHIKUButtonId,mEntButtonId,mKako1ButtonId,mKako2ButtonId
	};
	
	private RadioGroup mDHBRadio;
	
	static final int DECDISP = 0;
	static final int HEXDISP = 1;
	static final int BINDISP = 2;
	
	private RadioButton mDRButton;
	private RadioButton mHRButton;
	private RadioButton mBRButton;
	
	private TextView mDDisp;
	/**
	 * Index 0 is the least significant hex digit.
	 */
	private TextView [] mHDisp = new TextView[mHexCountMax];
	/**
	 * Element i shows bits 4i+3 down to 4i, most significant first.
	 */
	private TextView [] mBDisp = new TextView[mHexCountMax];

	private TextView mCDisp;
	
	Paint mCDFont = new Paint(Paint.ANTI_ALIAS_FLAG); 
	
	/**
	 * Scrolled fully right after each key so the end of a long expression stays visible.
	 */
	private HorizontalScrollView mSView;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;


	/**
	 * Builds the key grid, sizes it from the screen height and wires each button to one of the two
	 * listeners. The calculator starts in decimal mode with A-F disabled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("tag","OnCreate");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
        mVSW = 0;
        
        mPref = getSharedPreferences("HexBinCalcSetting", MODE_PRIVATE);
        mEditor = mPref.edit();
        
        // Restores the saved vibration switch; 0 when nothing has been saved.
        mVSW = mPref.getInt("VSW", 0);
    	
    	float scale = getBaseContext().getResources().getDisplayMetrics().density;
    	
    	WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
		int dheight = display.getHeight();
    	// Height left for the keys, in dp.
    	float keysdp = (dheight / scale) - mDispDP;
    	// Key height scaled from 48 dp on the reference key area.
    	float keydp = 48 * keysdp / mXperiaKeyDP;
    	mScale = (dheight / scale) / mXPeriaDP;
    	
    	// For example, 800 px at density 1.5 is 533.33 dp, so mScale is about 0.94. keysdp is
    	// 439.33, keydp is 44.36, the button height is (int)(44.36 x 1.5) = 66 px and the text
    	// size is 17. At 569.33 dp or more the fixed 72 px and size 18 are used.
    	if(mScale < 1.0f){
    		mBHSize = (int)(keydp * scale);
    		int fsize = (int)(keydp / 2.5f);
    		mFSize = fsize;
    		}
    	else{
    		mBHSize = 72;
    		mFSize = 18;
    		}
    	
    	for(int i = 0;i < 16;i++){
    		mNumButton[i] = (Button)findViewById(mNumButtonId[i]);
    		mNumButton[i].setOnClickListener(numClickListener);
    	}
    	mNegButton = (Button)findViewById(mNegButtonId);
    	mDelButton = (Button)findViewById(mDelButtonId);
    	mXNORButton = (Button)findViewById(mXNORButtonId);
    	mClsButton = (Button)findViewById(mClsButtonId);
    	mORButton = (Button)findViewById(mORButtonId);
    	mXORButton = (Button)findViewById(mXORButtonId);
    	mNOTButton = (Button)findViewById(mNOTButtonId);
    	mANDButton = (Button)findViewById(mANDButtonId);
    	
		mKAKEButton = (Button)findViewById(mKAKEButtonId);
		mWARUButton = (Button)findViewById(mWARUButtonId);
		mTASUButton = (Button)findViewById(mTASUButtonId);
		mHIKUButton = (Button)findViewById(mHIKUButtonId);
		mEntButton = (Button)findViewById(mEntButtonId);
		
		mIncButton = (Button)findViewById(mIncButtonId);
		mDecButton = (Button)findViewById(mDecButtonId);
		
		mKako1Button = (Button)findViewById(mKako1ButtonId);
		mKako2Button = (Button)findViewById(mKako2ButtonId);
		
		mShiftLButton = (Button)findViewById(mShiftLButtonId);
		mShiftRButton = (Button)findViewById(mShiftRButtonId);
		
		for(int i = 0;i < 16;i++){
			mNumButton[i].getLayoutParams().height = mBHSize;
			mNumButton[i].setTextSize(mFSize);
		}
		mFSize /= 1.0f;
    	mNegButton.getLayoutParams().height = mBHSize;
    	mNegButton.setTextSize(mFSize);
    	mDelButton.getLayoutParams().height = mBHSize;
    	mDelButton.setTextSize(mFSize);
    	mXNORButton.getLayoutParams().height = mBHSize;
    	mXNORButton.setTextSize(mFSize);
    	mClsButton.getLayoutParams().height = mBHSize;
    	mClsButton.setTextSize(mFSize);
    	mORButton.getLayoutParams().height = mBHSize;
    	mORButton.setTextSize(mFSize);
    	mXORButton.getLayoutParams().height = mBHSize;
    	mXORButton.setTextSize(mFSize);
    	mNOTButton.getLayoutParams().height = mBHSize;
    	mNOTButton.setTextSize(mFSize);
    	mANDButton.getLayoutParams().height = mBHSize;
    	mANDButton.setTextSize(mFSize);
		
		mKAKEButton.getLayoutParams().height = mBHSize;
		mKAKEButton.setTextSize(mFSize);
		mWARUButton.getLayoutParams().height = mBHSize;
		mWARUButton.setTextSize(mFSize);
		mTASUButton.getLayoutParams().height = mBHSize;
		mTASUButton.setTextSize(mFSize);
		mHIKUButton.getLayoutParams().height = mBHSize;
		mHIKUButton.setTextSize(mFSize);
		// Enter spans two key rows.
		mEntButton.getLayoutParams().height = mBHSize * 2;
		mEntButton.setTextSize(mFSize);
		
		mIncButton.getLayoutParams().height = mBHSize ;
		mIncButton.setTextSize(mFSize);
		mDecButton.getLayoutParams().height = mBHSize;
		mDecButton.setTextSize(mFSize);
		
		mKako1Button.getLayoutParams().height = mBHSize;
		mKako1Button.setTextSize(mFSize);
		mKako2Button.getLayoutParams().height = mBHSize;
		mKako2Button.setTextSize(mFSize);

		mShiftLButton.getLayoutParams().height = mBHSize;
		mShiftLButton.setTextSize(mFSize);
		mShiftRButton.getLayoutParams().height = mBHSize;
		mShiftRButton.setTextSize(mFSize);
		
    	mNegButton.setOnClickListener(funcClickListener);
    	mDelButton.setOnClickListener(funcClickListener);
    	mXNORButton.setOnClickListener(funcClickListener);
    	mClsButton.setOnClickListener(funcClickListener);
    	mORButton.setOnClickListener(funcClickListener);
    	mXORButton.setOnClickListener(funcClickListener);
    	mNOTButton.setOnClickListener(funcClickListener);
    	mANDButton.setOnClickListener(funcClickListener);
		
		mKAKEButton.setOnClickListener(funcClickListener);
		mWARUButton.setOnClickListener(funcClickListener);
		mTASUButton.setOnClickListener(funcClickListener);
		mHIKUButton.setOnClickListener(funcClickListener);
		mEntButton.setOnClickListener(funcClickListener);
		
		// Increment, decrement and the shifts change mDNum directly like digit keys, so they share
		// the digit listener.
		mIncButton.setOnClickListener(numClickListener);
		mDecButton.setOnClickListener(numClickListener);
		
		mKako1Button.setOnClickListener(funcClickListener);
		mKako2Button.setOnClickListener(funcClickListener);

		mShiftLButton.setOnClickListener(numClickListener);
		mShiftRButton.setOnClickListener(numClickListener);
    	
    	mDHBRadio = (RadioGroup)findViewById(R.id.DHBRadio);
    	mDRButton = (RadioButton)findViewById(R.id.DRadio);	
    	mHRButton = (RadioButton)findViewById(R.id.HRadio);
    	mBRButton = (RadioButton)findViewById(R.id.BRadio);
    	// The radio group and the enabled digits must agree, so decimal is checked and DecButton
    	// disables A-F.
    	mDRButton.setChecked(true);
    	
    	DecButton();
    	
    	// Mode changes are handled at the top of numClickListener.
    	mDRButton.setOnClickListener(numClickListener);
    	mHRButton.setOnClickListener(numClickListener);
    	mBRButton.setOnClickListener(numClickListener);
    	
	    mDDisp = (TextView)findViewById(R.id.DISPDEC01);
	    
	    mHDisp[0] = (TextView)findViewById(R.id.DISPHEX0);
	    mHDisp[1] = (TextView)findViewById(R.id.DISPHEX1);
	    mHDisp[2] = (TextView)findViewById(R.id.DISPHEX2);
	    mHDisp[3] = (TextView)findViewById(R.id.DISPHEX3);
	    mHDisp[4] = (TextView)findViewById(R.id.DISPHEX4);
	    mHDisp[5] = (TextView)findViewById(R.id.DISPHEX5);
	    mHDisp[6] = (TextView)findViewById(R.id.DISPHEX6);
	    mHDisp[7] = (TextView)findViewById(R.id.DISPHEX7);
	    
	    mBDisp[0] = (TextView)findViewById(R.id.DISPBIN0);
	    mBDisp[1] = (TextView)findViewById(R.id.DISPBIN1);
	    mBDisp[2] = (TextView)findViewById(R.id.DISPBIN2);
	    mBDisp[3] = (TextView)findViewById(R.id.DISPBIN3);
	    mBDisp[4] = (TextView)findViewById(R.id.DISPBIN4);
	    mBDisp[5] = (TextView)findViewById(R.id.DISPBIN5);
	    mBDisp[6] = (TextView)findViewById(R.id.DISPBIN6);
	    mBDisp[7] = (TextView)findViewById(R.id.DISPBIN7);
	    
	    mCDisp = (TextView)findViewById(R.id.DISPCALC01);
	    
	    mSView = (HorizontalScrollView)findViewById(R.id.ScrollView01);
	    
	    // The display for the active radix is highlighted, and the others are black.
	    mDDisp.setBackgroundColor(Color.rgb(70, 70, 180));
	    for(int i = 0;i < mHexCountMax;i++){
	    	mHDisp[i].setBackgroundColor(Color.rgb(0, 0, 0));
	    	mBDisp[i].setBackgroundColor(Color.rgb(0, 0, 0));
	    }	    
	    
	    // Limits the decimal display to mMaxLength characters on one line.
	    InputFilter[] filterarray = new InputFilter[1];
	    filterarray[0] = new InputFilter.LengthFilter(mMaxLength);
	    mDDisp.setMaxLines(1);
	    mDDisp.setFilters(filterarray);
	    
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("コピーメニュー");
		menu.add("");
		menu.add("");
		menu.add("");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * Runs each time the menu opens, so the copy entries carry the current texts. The vibration
	 * item is labelled by the current mVSW. The return value comes from the superclass menu
	 * creation called before the menu is cleared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		
	    menu.clear();
	    
	    SubMenu sub = menu.addSubMenu(R.string.copy_str);
	    
	    // Ids 11-14 are matched in onOptionsItemSelected: expression, binary, hex and decimal
	    // value.
	    sub.add(0, 11, 0,mDBuff);
	    sub.add(0, 12, 0,mLastBin);
	    sub.add(0, 13, 0,mLastHex);
	    sub.add(0, 14, 0,String.valueOf(mDNum));
	    
	    if(mVSW == 0){
	    	menu.add(0, 2, 0,R.string.vibon_str);
	    	}
	    if(mVSW == 1){
	    	menu.add(0, 2, 0,R.string.viboff_str);
	    	}
		
	    return ret;
	}

	/**
	 * Copies the matching text for ids 11-14. Id 2 flips the vibration switch and commits it at
	 * once so it survives a restart. Every item reports as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		if(item.getItemId() == 11){
			clip.setText(mDBuff);
			}
		
		if(item.getItemId() == 12){
			clip.setText(mLastBin);
			}
		if(item.getItemId() == 13){
			clip.setText(mLastHex);
			}

		if(item.getItemId() == 14){
			clip.setText(String.valueOf(mDNum));
			}
		
		if(item.getItemId() == 2){
			if(mVSW == 0){
				mVSW = 1;
				}
			else{
				mVSW = 0;
				}
			mEditor.putInt("VSW", mVSW);
			mEditor.commit();
			}
		
		return true;
		
	}

	/**
	 * Runs after a mode change while an expression is shown, relying on the mTok left by the last
	 * Calc. It rebuilds mDBuff in the new radix from those tokens, operator chars turning back
	 * into words, then calls Calc to evaluate it again and append the result. mDispSW already
	 * holds the new mode, so Calc reads the tokens in that radix.
	 */
	private void ChangeResult(int sw){
		mDBuff = "";
		
		if(sw == DECDISP){
			// Restores each "n $ 1" as "(-", n, ")", so the decimal text reads "(-5)" again.
			DollarMainas();
			for(int i = 0;i < mTCounter;i++){
				char c = mTok[i][0];
				if(IsHexNum(mTok[i][0]) == true){
					}
				if(c == '&'){mDBuff += "and";}
		        else if(c == '|'){mDBuff += "or";}
		        else if(c == '~'){mDBuff += "not";}
		        else if(c == '^'){mDBuff += "xor";}
		        else if(c == '`'){mDBuff += "xnor";}
		        else{
		        	// Numbers, parentheses, "x" and the "=" token are copied as text. Calc appends
		        	// the result after that "=".
		        	mDBuff += atos(mTok[i]);
					}
				}
			}
		
		if((sw == HEXDISP) || (sw == BINDISP)){
			DollarMainasHex();
			for(int i = 0;i < mTCounter;i++){
				char c = mTok[i][0];
				// Tokens left by Calc are decimal strings, so only tokens that start with a
				// decimal digit need converting.
				if(IsNum(c) == true){
						long num = atol(mTok[i]);
						String tmp;
						// GetHexStringFromLong returns an empty string for 0, so "0" is written
						// explicitly.
						if(num == 0){
							tmp = "0";
							}
						else{
							tmp = GetHexStringFromLong(num);
							}
						Arrays.fill(mTok[i], (char)0);
						stoa(tmp, mTok[i]);
						}
				if(c == '&'){mDBuff += "and";}
		        else if(c == '|'){mDBuff += "or";}
		        else if(c == '~'){mDBuff += "not";}
		        else if(c == '^'){mDBuff += "xor";}
		        else if(c == '`'){mDBuff += "xnor";}
				else{
					mDBuff += atos(mTok[i]);
					}
				}
			}
		Calc();
		if(mErrFlag == 1){
			mDBuff += mErrOverflowStr;
			}
		if(mErrFlag == 4){
			// Token over replaces the whole text instead of being appended.
			mDBuff = mErrTokenOverStr;
			}
		if(mErrFlag == 5){
			mDBuff += mErrZeroDivideStr;
			}
		if(mErrFlag == 6){
			mDBuff += mErrStr;
			}
		mCDisp.setText(mDBuff);
		}

	/**
	 * Swaps each "n", "$", "1" triple in place for "(-", "n", ")" without changing the token
	 * count; for example 3, x, 5, $, 1 becomes 3, x, (-, 5, ). A "$" is expected to follow a
	 * number, since index i-1 is read.
	 */
	private void DollarMainas(){
		char[][] ctmp = new char[mTokenMax][20];
		
		for(int i = 0;i < mTCounter;i++){
			Arrays.fill(ctmp[i], (char)0);
			System.arraycopy(mTok[i], 0, ctmp[i], 0, 20);
			}
		
		for(int i = 0;i < mTCounter;i++){
			if(mTok[i][0] == '$'){
				System.arraycopy(ctmp[i - 1], 0, ctmp[i], 0, 20);																	// $の前の数値をコピー
				Arrays.fill(ctmp[i - 1], (char)0);
				ctmp[i - 1][0] = '(';
				ctmp[i - 1][1] = '-';
				Arrays.fill(ctmp[i + 1], (char)0);
				ctmp[i + 1][0] = ')';
				// Skips the "1" that has just been replaced with ")".
				i++;
				}
			else{System.arraycopy(mTok[i], 0, ctmp[i], 0, 20);}
			}
		
		for(int i = 0;i < mTCounter;i++){
			System.arraycopy(ctmp[i], 0, mTok[i], 0, 20);
		}
	}
	
	/**
	 * Replaces each "n $ 1" triple with one token holding -n as an unsigned 32-bit decimal, which
	 * ChangeResult then turns to hex like every other number. For example 12 becomes "4294967284",
	 * shown as "FFFFFFF4". The count is stepped back so the new token overwrites n.
	 */
	private void DollarMainasHex(){
		char[][] ctmp = new char[mTokenMax][20];
		int count = 0;
		for(int i = 0;i < mTCounter;i++){
			Arrays.fill(ctmp[i], (char)0);
			}
		for(int i = 0;i < mTCounter;i++){
			if(mTok[i][0] == '$'){
				long num = atol(mTok[i - 1]);
				num *= -1;
				String str = String.valueOf(num & 0xFFFFFFFFL);
				count--;
				stoa(str, ctmp[count]);
				i++;
				count++;
				}
			else{System.arraycopy(mTok[i], 0, ctmp[count], 0, 20); count++;}
			}
		// All 50 slots are copied back, which also clears the tail left empty by the shorter token
		// list.
		for(int i = 0;i < mTokenMax;i++){
			Arrays.fill(mTok[i], (char)0);
			System.arraycopy(ctmp[i], 0, mTok[i], 0, 20);
		}
	}
	
	/**
	 * Wraps a value outside the signed 32-bit range by one step of 2^32, and writes the wrapped
	 * value back to mDNum. For example, 2147483648 becomes -2147483648 and 4294967295 becomes -1,
	 * while -2147483649 becomes 2147483647.
	 */
	private void DecDisp(long num){
		if(num > mNumMax){									// 上限値越え演算処理
			num = mNumMin + (num - mNumMax - 1);
			mDNum = num;
			}
		if(num < mNumMin){									// 下限値越え演算処理
			num -= mSysMin;
			mDNum = num;
			}	    
        mDDisp.setText(String.valueOf(num));
	    }
	
	/**
	 * Formats num as 16 hex digits of its 64-bit two's complement and reverses them so c[0] is the
	 * lowest digit. Only the lowest 8 digits are shown. For example, 255 puts F in cells 0 and 1
	 * and 0 elsewhere, and mLastHex becomes "000000FF"; -1 gives "FFFFFFFF".
	 */
	private void HexDisp(long num){
		String str = String.format("%016X", num);
		char[] c = new char[17];
		c[16] = 0;
		byte[] b = str.getBytes();
		for(int i = 0;i < 16;i++){
			c[i] = (char)b[15 - i];
			}
		
		for(int i = 0;i < mHexCountMax;i++){
			mHDisp[i].setText(c,i,1);
			}
		
		Log.v("tag", mLogStr);
		mLastHex = str.substring(8, 16);
	    }
	
	/**
	 * Fills c with bit i at index i, and rv in the reverse order, most significant bit first, for
	 * mLastBin. Each display cell takes four bits of c back into normal order; 5 shows "0101" in
	 * cell 0.
	 */
	private void BinDisp(long num){
		mLastBin = "";
		char [] c = new char[mBinCountMax];
		char [] rv = new char[33];
		char [] c2 = new char[4];
		rv[mBinCountMax] = 0;
		for(int i = 0;i < mBinCountMax;i++){
			if(((num >> i) & 1) == 1){
				c[i] = '1';
				rv[31 - i] = '1';
				}
			else{
				c[i] = '0';
				rv[31 - i] = '0';
				}
			}
		
		mLastBin = String.copyValueOf(rv, 0, mBinCountMax);
		
		for(int i = 0;i < mHexCountMax;i++){
			for(int j = 0;j < 4;j++){
				c2[j] = c[i * 4 + (3 - j)];
				}
			mBDisp[i].setText(String.copyValueOf(c2, 0, 4));
			}
	    }
	
	/**
	 * Hex and binary use the passed value rather than the wrapped mDNum, but the low 32 bits are
	 * the same, so all three displays agree.
	 */
	private void AllDisp(long num){
		DecDisp(num);
		HexDisp(num);
		BinDisp(num);
		}
	
	/**
	 * Number of significant hex digits in the 64-bit form: 255 gives 2, 0 gives 0 and any negative
	 * value gives 16.
	 */
	private int GetHexCount(long num){
		int ret = 0;
		String str = String.format("%016X", num);
		byte[] b = str.getBytes();
		for(int i = 0;i < 16;i++){
			if(b[i] != 0x30){
				ret = 16 - i;
				break;
				}
			}
		return ret;
		}
	
	/**
	 * True once the highest hex cell is not "0", which means 8 digits are in use; numClickListener
	 * then ignores further hex digits.
	 */
	private boolean IsHexLimit(){
		boolean ret = true;
		CharSequence str = mHDisp[(mHexCountMax - 1)].getText();
		if(str.toString().equals("0") == false){
			ret = true;
			}
		else{
			ret = false;
			}
		return ret;
		}
	
	/**
	 * Looks only at bit 31, the first char of the top group, so binary entry stops once a 1
	 * reaches the 32nd place.
	 */
	private boolean IsBinLimit(){
		boolean ret = true;
		CharSequence str = mBDisp[(mHexCountMax - 1)].getText();
		if(str.toString().charAt(0) != '0'){
			ret = true;
			}
		else{
			ret = false;
			}
		return ret;
		}
	
	/**
	 * Low 32 bits as hex with leading zeros dropped. For example, 255 gives "FF", -1 gives
	 * "FFFFFFFF" and 0 gives an empty string.
	 */
	private String GetHexStringFromLong(long num){
		String str = String.format("%016X", num);
		String ret = "";
		boolean sw = false;
		for(int i = 0;i < mHexCountMax;i++){
			char c = str.charAt(8 + i);
			if((c != '0') || (sw == true)){
				sw = true;
				ret += c;
				}
			}
		return ret;
		}
	
	/**
	 * Sums each digit times 16 to the power of its place. A char that is not a hex digit counts as
	 * 0 but still takes a place. Results above 0x7FFFFFFF are read as negative 32-bit values, so
	 * "FFFFFFFF" gives -1.
	 */
	private long GetDecFromHexString(String str){
		long ret = 0;
		char c;
		int len = str.length();
		for(int i = 0;i < len;i++){
			long num = 0;
			c = str.charAt(i);
			if('0' <= c && c <= '9'){
					num = c - 0x30;
					}
			if('A' <= c && c <= 'F'){
					num = c - 'A' + 10;
					}
			ret += (num * (long)Math.pow(16, len - 1 - i));
			}
		if(ret > mNumMax){
			ret = mNumMin + (ret - mNumMax - 1);
			}
		return ret;
		}
	
	/**
	 * For example, "12+34" leaves mDBuff as "12+" and mDNum as 34, shown in all displays. When the
	 * expression does not end in a digit nothing changes. An empty expression, or a recovered 0
	 * that leaves it empty, resets through OnC.
	 */
	private void MoveLastNum(){																					//計算文字列の最後の数値を取り出して入力値に戻す
		int len = mDBuff.length();
		int point = 0;
		if(len >= 1){
			char c = mDBuff.charAt(len - 1);
			if(IsHexNum(c) == false){}
			else{
				// If every char is a digit, point stays 0 and the whole text is taken.
				for(int i = (len - 2);i >= 0;i--){
					c = mDBuff.charAt(i);
					if(IsHexNum(c) == false){
						point = i + 1;
						break;
						}
					}
				String tmp = mDBuff.substring(point, len);
				long num;
				// In hex and binary the expression holds hex digits, so it is parsed in base 16.
				if((mDispSW == HEXDISP) || (mDispSW == BINDISP)){
					num = GetDecFromHexString(tmp);
					}
				else{
					num = Long.parseLong(tmp);
					}
				mDNum = num;
				mDBuff = mDBuff.substring(0, point);
				mCDisp.setText(mDBuff);
				AllDisp(num);
				len = mDBuff.length();
				if((mDNum == 0) && (len == 0)){
					OnC();
					}
				}
			}
		else{
			OnC();
			}
		}
	
	/**
	 * The letters x, o, r and a catch "x" and every operator word. Enter appends "=" only when
	 * this is true, so a lone number is evaluated without it.
	 */
	private boolean ExistOperator(){
		boolean result = false;
		int len = mDBuff.length();
		for(int i = 0;i < len;i++){
			char c = mDBuff.charAt(i);
			if((c == '+') || (c == '-') || (c == '/') || (c == '*')){
				result = true;
				break;
				}
			if((c == 'x') || (c == 'o') || (c == 'r') || (c == 'a')){
				result = true;
				break;
				}
			}
		return result;
		}
	
	/**
	 * Cuts everything after the last hex digit, for example "12and" becomes "12". When no digit
	 * remains the expression is empty and the calculator resets.
	 */
	private void DelOperator(){
		int len = mDBuff.length();
		int point = 0;
		if((len != -1) && (len != 0)){
			for(int i = (len - 1);i >= 0;i--){
				char c = mDBuff.charAt(i);
				if(IsHexNum(c) == true){
					point = i + 1;
					break;
		    		}	
		    	}
			mDBuff = mDBuff.substring(0, point);
			if(mDBuff.length() == 0){
				mDNum = 0;
				AllDisp(mDNum);
				mCDisp.setText(mDBuff);
				OnC();
    			}
    		}
		}
	
	/**
	 * Decides whether "(" needs an implied multiply in front of it; an empty expression gives
	 * false.
	 */
	private boolean IsBufferLastEQNum(){
		boolean result = false;
		int len = mDBuff.length();
		if(len <= 0){
		    	return false;
		    }
	    char c = mDBuff.charAt(len - 1);
	    if('0' <= c && c <= '9'){
	    	result = true;
	    	}
	    if('A' <= c && c <= 'F'){
	    	result = true;
	    	}
		return result;
	}
	
	/**
	 * Scans back, without reaching index 0, for "(-". Either way it drops the last char, and it
	 * returns whether that pair was found.
	 */
	private boolean DelMainas(){
		int sw = 0;
		int point = 0;
		int len = mDBuff.length();
	    for(int i = (len - 1);i != 0;i--){
	    	if(mDBuff.charAt(i) == '-'){
	    		if(i > 0 && mDBuff.charAt(i - 1) == '('){
	    			sw = 1;
	    			point = (len - (i + 1));
	    			break;
	    			}
	    		}
		    }
		if(sw == 1){
			mDBuff = mDBuff.substring(0,(len - 1));
	    	return true;
			}
		else{
			mDBuff = mDBuff.substring(0,(len - 1));
	    	return false;
			}
	}
	
	/**
	 * Used when Del meets ")". It starts before the ")", walks back over digits to a "-" that
	 * follows "(", returns the negated number and cuts the whole group off. For example, "3+(-45)"
	 * gives -45 and leaves "3+". When no such group is found it returns 0 and leaves the text
	 * unchanged.
	 */
	private long GetMainasNum(){
		int sw = 0;
		int point = 0;
		int len = mDBuff.length() - 2;
	    for(int i = len ;i != 0;i--){
	    	char c = mDBuff.charAt(i);
	    	if(c == '-'){
	    		point = i + 1;
	    		if(i > 0 && mDBuff.charAt(i - 1) == '('){
	    			sw = 1;
	    			break;
	    			}
	    		}
	    	if(IsHexNum(c) == false){break;}															// hex数字以外
		    }
		if(sw == 1){
			String tmp = mDBuff.substring(point,(len + 1));
			long ret = Long.parseLong(tmp) * -1;
			mDBuff = mDBuff.substring(0,(point - 2));
	    	mCDisp.setText(mDBuff);
	    	return ret;
			}
		else{
			return 0;
			}
		}
	
	/**
	 * Decimal accepts 0-9 only.
	 */
	private void DecButton(){
		for(int i = 0;i < 10;i++){
			mNumButton[i].setEnabled(true);
	    	}
	    	for(int i = 10;i < 16;i++){
	    	mNumButton[i].setEnabled(false);
	    }
	}
	
	/**
	 * Binary accepts 0 and 1 only.
	 */
	private void BinButton(){
		for(int i = 0;i < 2;i++){
			mNumButton[i].setEnabled(true);
	    	}
	    	for(int i = 2;i < 16;i++){
	    	mNumButton[i].setEnabled(false);
	    }
	}
	
	private void HexButton(){
		for(int i = 0;i < 16;i++){
			mNumButton[i].setEnabled(true);
	    	}
	    	for(int i = 10;i < 16;i++){
	    }
	}
	
	/**
	 * Mode switching is locked while an expression is being typed and unlocked when a result is
	 * shown or everything is cleared.
	 */
	private void Radio(boolean sw){
		mDRButton.setEnabled(sw);
		mHRButton.setEnabled(sw);
		mBRButton.setEnabled(sw);
		mDHBRadio.setEnabled(sw);
		}
	
	/**
	 * Resets only the digit displays and the copy strings; the value and the expression are
	 * untouched.
	 */
	private void ClsDisp(){
		mDDisp.setText("0");
	    for(int i = 0;i < mHexCountMax;i++){
	    	mHDisp[i].setText("0");
	    	mBDisp[i].setText("0000");
	    }
	    mLastHex = "00000000";
	    mLastBin = "00000000000000000000000000000000";
	    }
	
	/**
	 * Full reset of value, expression, token count and input flags. mErrFlag and the display mode
	 * are left as they are, so callers reset the error flag themselves.
	 */
	private void OnC(){
		mDNum = 0;
		mLastHex = "00000000";
		mLastBin = "00000000000000000000000000000000";
		mDTmp = 0;
		ClsDisp();
		mTCounter = 0;
		mClsCount = 0;
		mBuff = "";
		mDBuff = "";
	    mCDisp.setText("");
	    mInpSW = 0;
	    mKSW = 0;
		mAns = 0;
		Radio(true);
	}
	
	/**
	 * The first digit after a result or clear starts a new expression from 0.
	 */
	private void SetInputMode(){
		if(mInpSW == 0){
			mDBuff = "";
			mCDisp.setText("");
			mDNum = 0;
			mErrFlag = 0;
			mInpSW = 1;
			mResultSW = 0;
			Radio(false);
			}
		}
	
	/**
	 * Increment, decrement and the shifts clear a shown result's expression but keep mDNum, so
	 * they act on the last result.
	 */
	private void SetInputMode2(){
		if(mResultSW == 1){
			mResultSW = 0;
			mCDisp.setText("");
			mDBuff = "";
			mErrFlag = 0;
			}
		if(mInpSW == 0){
			mInpSW = 1;
			mResultSW = 0;
			mErrFlag = 0;
			Radio(false);
			}
		}
	
	// キーボードリスナー
	
	View.OnClickListener numClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// Id of the checked radio, which picks the radix used to shift in the next digit.
			int rid = mDHBRadio.getCheckedRadioButtonId();
			if(mVSW == 1){
	    		vibrator.vibrate(42);
	    		}
			
			if(id == R.id.DRadio){
				DecButton();
				mDDisp.setBackgroundColor(Color.rgb(70, 70, 180));
			    for(int i = 0;i < mHexCountMax;i++){
			    	mHDisp[i].setBackgroundColor(Color.rgb(0, 0, 0));
			    	mBDisp[i].setBackgroundColor(Color.rgb(0, 0, 0));
			    }
				// Rebuilds only when the mode changes and an expression exists. mDispSW is set
				// first so ChangeResult evaluates in the new radix.
				if(mDispSW != DECDISP){
					mDispSW = DECDISP;
					if(mDBuff.length() == 0){return;}												// バッファーが無いとは処理しない
					ChangeResult(DECDISP);
				}
				mDispSW = DECDISP;
				return;
				}
			
			if(id == R.id.HRadio){
				HexButton();
				
			    for(int i = 0;i < mHexCountMax;i++){
			    	mHDisp[i].setBackgroundColor(Color.rgb(70, 70, 180));
			    	mBDisp[i].setBackgroundColor(Color.rgb(0, 0, 0));
			    }
			    mDDisp.setBackgroundColor(Color.rgb(0, 0, 0));
				// Hex and binary both keep hex digits in the expression, so moving between them
				// needs no rebuild.
				if((mDispSW != HEXDISP) && (mDispSW != BINDISP)){
					mDispSW = HEXDISP;
					if(mDBuff.length() == 0){return;}												// バッファーが無いとは処理しない
					ChangeResult(HEXDISP);
				}
				mDispSW = HEXDISP;
				return;
				}
			
			if(id == R.id.BRadio){
				BinButton();
				
			    for(int i = 0;i < mHexCountMax;i++){
			    	mHDisp[i].setBackgroundColor(Color.rgb(0, 0, 0));
			    	mBDisp[i].setBackgroundColor(Color.rgb(70, 70, 180));
			    }
			    mDDisp.setBackgroundColor(Color.rgb(0, 0, 0));
				if((mDispSW != HEXDISP) && (mDispSW != BINDISP)){
					mDispSW = BINDISP;
					if(mDBuff.length() == 0){return;}												// バッファーが無いとは処理しない
					ChangeResult(BINDISP);
				}
				mDispSW = BINDISP;
				return;
				}
			
			// キー設定
			
			if(id == mIncButtonId){
				SetInputMode2();
				mDNum++;
				// Clamped to mNumMax instead of wrapping; decrement below clamps to mNumMin the
				// same way.
				if(mDNum >= mNumMax){mDNum = mNumMax;}
				dnums = String.valueOf(mDNum);
				AllDisp(mDNum);
				}
			
			if(id == mDecButtonId){
				SetInputMode2();
				mDNum--;
				if(mDNum <= mNumMin){mDNum = mNumMin;}
				dnums = String.valueOf(mDNum);
				AllDisp(mDNum);
				}

			if(id == mShiftLButtonId){
				SetInputMode2();
				mDNum <<= 1;
				// Masked to 32 unsigned bits. For example, 0x40000000 becomes 2147483648, which
				// DecDisp shows as -2147483648 and writes back to mDNum.
				mDNum &= 0xFFFFFFFFL;
				dnums = String.valueOf(mDNum);
				AllDisp(mDNum);
				// Shifting the last set bit out clears everything.
				if(mDNum == 0){
					OnC();
					}
				}
			
			if(id == mShiftRButtonId){
				SetInputMode2();
				mDNum >>= 1;
				// Signed shift, then bit 31 cleared, so a negative value turns positive: -2
				// becomes -1 and then 2147483647.
				mDNum &= 0x7FFFFFFFL;
				dnums = String.valueOf(mDNum);
				AllDisp(mDNum);
				if(mDNum == 0){
					OnC();
					}
				}

			// Digit keys. The hex and binary limits are checked before the flags change.
			for(int i = 0;i < 16;i++){
				if(id == mNumButtonId[i]){
					if((mDispSW == HEXDISP) && (IsHexLimit() == true)){
						return;  // mHexCountMax桁リミート
						}
					if(((mDispSW == BINDISP) && (IsBinLimit() == true))){
						return;  // 最上位桁リミート
						}
					SetInputMode();
					mClsCount = 0;																	// クリアカウンター初期化
					
					if(rid == R.id.DRadio){
						mDTmp = mDNum * 10;
					    }
					if(rid == R.id.HRadio){
						mDTmp = mDNum * 16;
					    }
					if(rid == R.id.BRadio){
						mDTmp = mDNum * 2;
					    }
			    	long ltmp = 0;
					// For a negative value the digit is subtracted, so typing 3 after -12 gives
					// -123.
					if(mDNum >= 0){ltmp = i + mDTmp;}
					if(mDNum < 0){ltmp = i * -1 + mDTmp;}
					// Only decimal is bounded here. In hex, typing eight F digits reaches
					// 4294967295, which AllDisp wraps to -1.
					if(((ltmp > mNumMax) || (ltmp < mNumMin)) && (mDispSW == DECDISP)){
						return;																				// 10進数のリミート
						}
					else{
						mDNum = ltmp;
		    	    	dnums = String.valueOf(mDNum);
		    	    	AllDisp(mDNum);
						}
					}
				}
				mSView.fullScroll(View.FOCUS_RIGHT);
			}
		};
	
		
	View.OnClickListener funcClickListener = new View.OnClickListener() {
		// Handles Clear, Del and the operator keys. Operators move the shown value into mDBuff and
		// reset mDNum to 0, and Enter runs Calc and marks the result state.
		public void onClick(View v) {
			int id = v.getId();
			if(mVSW == 1){
	    		vibrator.vibrate(42);
	    		}
			if(v.getId() == mClsButtonId){
				mClsCount++;
				mClsCount = 2;
				if(mClsCount == 1){
					mDTmp = 0;
					mDNum = 0;
					mLastHex = "";
					mLastBin = "";
					ClsDisp();
					mErrFlag = 0;
					}
				else{
					// OnC leaves the error flag set, so it is cleared here.
					OnC();
					mErrFlag = 0;
					}
				}
			else{
				char c;
				int len;
				if(id == mDelButtonId){
					mErrFlag = 0;
					if(mDBuff.length() != -1){
						if(mInpSW == 1){
							// A number is being typed, so Del drops its last digit in the active
							// radix. Hex 0xABC becomes 0xAB, and the masks keep the shift from
							// bringing in sign bits.
							if(mDNum != 0){
								Radio(false);
								if(mDispSW == DECDISP){mDNum /= 10;}
								if(mDispSW == HEXDISP){mDNum >>= 4;mDNum &= 0x0FFFFFFFL;}
								if(mDispSW == BINDISP){mDNum >>= 1;mDNum &= 0x7FFFFFFFL;}
								AllDisp(mDNum);
								// Nothing left at all, so everything resets.
								if((mDBuff.length() == 0) && (mDNum == 0)){
									Radio(true);
									dnums = "";
									mTCounter = 0;
									mClsCount = 0;
									mDBuff = "";
									mBuff = "";
									mInpSW = 0;
									OnC();
									}
								return;
								}
							else{
								len = mDBuff.length();
								if((len != -1) && (len != 0)){
								c = mDBuff.charAt(len - 1);
								// A digit, a one-char operator or "(" is removed, then the number
								// before it is pulled back for editing.
								if(('0' <= c && c <= '9') || ('A' <= c && c <= 'Z') || (c == '+') || (c == 'x') || (c == '*') || (c == '-') || (c == '/') || (c == '(')){
									mDBuff = mDBuff.substring(0,(len - 1));
							    	mCDisp.setText(mDBuff);
									MoveLastNum();
							    	}
								len = mDBuff.length();
								// A closing ")" either ends a "(-n)" group, which comes back as a
								// negative value, or is dropped before pulling back the number in
								// front of it.
								if(c == ')'){
									if(mDBuff.charAt(len - 1) == ')'){
										long num = GetMainasNum();
										if(num < 0){
											mDNum = num;
											AllDisp(mDNum);
											return;
											}
										else{
											mDBuff = mDBuff.substring(0,(len - 1));
									    	mCDisp.setText(mDBuff);
											MoveLastNum();
											}
										}
									return;
									}
								// Operator words end in r, t or d, so the whole word is removed.
								// For example, "12xor" becomes "12", and 12 moves back into the
								// value.
								if((c == 'r') || (c == 't') || (c == 'd')){
									DelOperator();
									MoveLastNum();
									return;
									}
								}
								}
							}
						// Del after a result cuts the expression at "=" and reopens it, so
						// "12+3=15" becomes "12+3" with 3 back in the value.
						if(mResultSW == 1){
							Radio(false);
							int point = mDBuff.indexOf('=');
							if(point != -1){
								mDNum = 0;
								AllDisp(mDNum);
								mDBuff = mDBuff.substring(0,point);
						    	mCDisp.setText(mDBuff);
						    	mResultSW = 0;
						    	mInpSW = 1;
						    	MoveLastNum();
								}
							}
						}
					}
				else{
					for(int i = 0;i < (mFuncButtonId.length);i++){
						if(id == mFuncButtonId[i]){
							// A shown result starts a new expression, and the result becomes its
							// first operand below, so "+" after "12+3=15" gives "15+".
							if(mInpSW == 0){																						// 未入力ＳＷ＝結果表示中
								mDBuff = "";
								mCDisp.setText("");																					// 最後に点灯された電卓文字列を消す
								}
							// "(" as the very first key starts the expression with a parenthesis
							// and no operand.
							if((id == mKako1ButtonId) && (mInpSW == 0) && (mDNum == 0)){
								mDBuff += "(";
								mCDisp.setText(mDBuff);
								mInpSW = 1;
								Radio(false);
								return;
								}
							// Only the value being typed changes sign; the expression is not
							// touched.
							if(id == mNegButtonId){
								if(mDNum != 0){
									mDNum *= -1;
									AllDisp(mDNum);
									}
								return;
								}
							// The shown value is appended only when it is nonzero or the
							// expression is empty.
							if((mDNum != 0) || (mDBuff.length() == 0)){
								if((mDispSW == DECDISP) && (mKSW == 0)){
									// In decimal a negative operand is wrapped, for example
									// "(-5)", which ChangeMainasToken later rewrites as "5$1".
									if(mDNum < 0){
										mDBuff += "(";
										}
									// "not" pressed right after a clear adds no operand unless the
									// last answer was nonzero. Token and Calc then supply the 1
									// that the unary form needs.
									if((mInpSW == 0) && (id == mNOTButtonId)){
										if(mAns != 0){
											mDBuff += mDDisp.getText();
											}
										}
									else{
										mDBuff += mDDisp.getText();
										}
									if(mDNum < 0){
										mDBuff += ")";
										}
									}
								if(((mDispSW == HEXDISP) || (mDispSW == BINDISP)) && (mKSW == 0)){
									if((mInpSW == 0) && (id == mNOTButtonId)){
										if(mAns != 0){
											mDBuff += mDDisp.getText();
											}
										}
									else{
										// The decimal display text is the wrapped value, so it is
										// parsed and rewritten as hex digits. 0 needs an explicit
										// "0" because GetHexStringFromLong returns an empty string
										// for it.
										mTmp = "";
										mTmp += mDDisp.getText();
										mDNum = Long.parseLong(mTmp);
										if(mDNum == 0){
											mDBuff += "0";
											}
										mDBuff += GetHexStringFromLong(mDNum);
										}
									}
								}
							if(mKSW != 0){
								mKSW = 0;
								}
							if(mInpSW == 0){																						// 未入力ＳＷ＝結果表示中
								mInpSW = 1;
								mResultSW = 0;
								mCDisp.setText("");																					// 最後に点灯された電卓文字列を消す
								Radio(false);
								}
							// The operand now lives in the expression, so the value and the digit
							// displays are reset for the next one.
							mDNum = 0;
							ClsDisp();
							if(id == mKAKEButtonId){mDBuff += "x";}
							if(id == mWARUButtonId){mDBuff += "/";}
							if(id == mTASUButtonId){mDBuff += "+";}
							if(id == mHIKUButtonId){mDBuff += "-";}
							
							if(id == mXNORButtonId){mDBuff += "xnor";}
							if(id == mORButtonId){mDBuff += "or";}
							if(id == mXORButtonId){mDBuff += "xor";}
							if(id == mNOTButtonId){mDBuff += "not";}
							if(id == mANDButtonId){mDBuff += "and";}
							
							len = mDBuff.length();
							c = mDBuff.charAt(len - 1);
							
							// After a number or ")" an implied multiply is inserted, so "3" then
							// "(" gives "3x(".
							if((id == mKako1ButtonId) && (mInpSW == 1)){
								if((IsBufferLastEQNum() == false) && (c != ')')){
									mDBuff += "(";
									}
								else{
									mDBuff += "x(";
									}
								}
							// mKSW stops the next operator from appending the now-zero value after
							// the ")".
							if(id == mKako2ButtonId){mDBuff += ")";mKSW = 1;}
								
							if(id == mEntButtonId){
								len = mDBuff.length();
								c = mDBuff.charAt(len - 1);
								// An expression ending in an operator is completed with 0, so
								// "12+" is evaluated as "12+0".
								if((IsHexNum(c) == false) && (c != ')')){mDBuff += '0';len++;c = mDBuff.charAt(len - 1);}
								if((IsHexNum(c) == false) && (c != ')')){mDBuff += '=';mDBuff += mErrStr;mErrFlag = 2;}
								else{
									if(ExistOperator() == true){
										mDBuff += '=';
										Calc();
										}
									else{
										Calc();
										}
									}
								if(mErrFlag == 1){mDBuff += mErrOverflowStr;}
								if(mErrFlag == 4){mDBuff = mErrTokenOverStr;}
								if(mErrFlag == 5){mDBuff += mErrZeroDivideStr;}
								if(mErrFlag == 6){mDBuff += mErrStr;}
								// A result is shown: the next digit starts over, and the mode can
								// be switched.
								mInpSW = 0;
								mResultSW = 1;
								Radio(true);
								}
							mCDisp.setText(mDBuff);
							mSView.fullScroll(View.FOCUS_RIGHT);
							break;
							}
						}
					}
				}
			}
	};

	
	/**
	 * Returns 0 on success, 1 when the text is too long, the value overflows or no tokens exist,
	 * and otherwise the error code placed in mErrFlag. On success the answer goes to mDNum and the
	 * displays, and, when more than one token was read, after "=" in mDBuff.
	 */
	private int Calc(){
		char[] buf  = new char[256];
		mTCounter = 0;
		mBCounter = 0;
		Arrays.fill(buf, (char)0);																// 0でクリアー 配列
		for(int i = 0;i < mTokenMax;i++){
			Arrays.fill(mTok[i], (char)0);
			Arrays.fill(mBuf[i], (char)0);
			}
		Arrays.fill(mCBuf, (char)0);
		mBuff = ChangeLogicalFunction(mDBuff);
		int len = mBuff.length();
		// Token copies into a 256-char buffer, so longer text is refused here without setting an
		// error code.
		if(len >= 255){																			// バッファーサイズ超え
			return 1;
			}
	
		mBuff = ChangeMainasToken(mBuff);
		int tcount = Token(mBuff);																//演算子の数 tcount = expression token count
		
		if(tcount < 0){mErrFlag = 4;return mErrFlag;}											//expresion on max count
		mErrFlag = 0;
		
		// A leading "not" leaves slot 0 empty; a 1 there lets "~b" parse as 1 ~ b, which evaluates
		// to ~b.
		if((mTok[0][0] == 0) && (mTok[1][0] == '~')){
			mTok[0][0] = '1';
			}

		// Hex tokens become decimal strings so the evaluator can parse them in base 10: "FF"
		// becomes "255". The loop also covers the "=" slot, which is skipped as a non-digit.
		if((mDispSW == HEXDISP) || (mDispSW == BINDISP)){													//16進数のトークンを10進数の文字列に変換する。
			for(int i = 0;i < tcount + 1;i++){
				char c = mTok[i][0];
				if((IsHexNum(c) == true)){
					len = strlen(mTok[i]);
					long lsum = 0;
					long lnum = 0;
					for(int j = 0;j < len;j++){
						c = mTok[i][j];
						if(c == 0){break;}
						long beki = (long)Math.pow(16, len - j - 1);     							//16進数の桁にする。
						if('0' <= c && c <= '9'){lnum = (mTok[i][j] - 0x30) * beki;}			//数値を16進数に変換。
						if('A' <= c && c <= 'F'){lnum = (mTok[i][j] - 'A' + 10) * beki;}		//16進数文字を10進数に変換。
						lsum += lnum;
						}
					String stmp = String.valueOf(lsum);
					byte[] tmp = stmp.getBytes();
					len = stmp.length();
					Arrays.fill(mTok[i], (char)0);
					for(int j = 0;j < len;j++){
						mTok[i][j] = (char)tmp[j];
						}
					}
				}
			tcount = ChangeMainasToken2();
			if(tcount < 0){mErrFlag = 4;return mErrFlag;}
			}
		
		// Reads the first token into mC; logic then writes the whole expression to mBuf in postfix
		// order.
		GetC();
		if(mTCounter > 0){
			logic();
			int scount = 0;
			long ltmp = 0;
			long stack[] = new long[mTokenMax];
	
			// Postfix evaluation on a 64-bit stack. Any operator with fewer than two operands sets
			// error 6. Here ~ is computed as ~b*a, and a is always the inserted 1. xnor is ~(a^b),
			// and $ negates the product. The result is what is left at the bottom of the stack, so a
			// lone number is its own result.
			for(int i = 0;i < (tcount + 1);i++){

				char c = mBuf[i][0];
				String str = String.copyValueOf(mBuf[i]);
				Log.v("tag", str);
				if((c == '=') || (c == 0)){
					break;
					}

				if ('0' <= c && c <= '9'){
					Log.v("tag", "Num");
					len = strlen(mBuf[i]);
					
					str = String.copyValueOf(mBuf[i],0,len);
					Log.v("tag", str);
					stack[scount] = Long.parseLong(str);
					Log.v("tag", "Num3");
					scount++;
					}
				else{
					if(scount < 2){mErrFlag = 6;return mErrFlag;}
					if(c == '+'){ltmp = stack[scount - 2] + stack[scount - 1];}
					if(c == '-'){ltmp = stack[scount - 2] - stack[scount - 1];}
					if(c == '*'){ltmp = stack[scount - 2] * stack[scount - 1];}
					// Java long division truncates toward zero, so 7/2 gives 3 and -7/2 gives -3.
					if(c == '/'){if(stack[scount - 1] == 0){mErrFlag = 5;return mErrFlag;}
								 ltmp = stack[scount - 2] / stack[scount - 1];
								 }
					if(c == '&'){ltmp = stack[scount - 2] & stack[scount - 1];}
					if(c == '|'){ltmp = stack[scount - 2] | stack[scount - 1];}
					if(c == '~'){ltmp = ~stack[scount - 1] * stack[scount - 2];}
					if(c == '^'){ltmp = stack[scount - 2] ^ stack[scount - 1];}
					if(c == '`'){ltmp = ~(stack[scount - 2] ^ stack[scount - 1]);}
					if(c == '$'){ltmp = stack[scount - 2] * stack[scount - 1] * -1;}
					stack[scount - 2] = ltmp;
					scount--;
					}
		    }
	    ltmp = stack[0];
	    mLastAns = ltmp;
	    mAns = ltmp;
	    mDNum = mLastAns;
	    
	    // For example, 2147483647+1 gives 2147483648, which is out of range and leads to the
	    // overflow branch below.
	    if((mLastAns <= mNumMax) && (mLastAns >= mNumMin)){
			AllDisp(ltmp);
		    // A lone number shows no answer; in hex or binary only "(H)" is added.
		    if(mTCounter > 1){
			    if((mDispSW == HEXDISP) || (mDispSW == BINDISP)){
			    	// For example, -1 in hex mode appends "FFFFFFFF(H)" and 0 appends "0(H)".
			    	mTmp = GetHexStringFromLong(mLastAns);
			    	if(mTmp.length() == 0){
						mTmp += "0";
						}
			    	mTmp += "(H)";
			    	}
			    if(mDispSW == DECDISP){
			    	mTmp = String.valueOf(mLastAns);
			    	}
				mDBuff += mTmp;																// 電卓ウインドウにノーマル文字を転送。
			    }
		    else{
		    	if((mDispSW == HEXDISP) || (mDispSW == BINDISP)){
					mDBuff += "(H)";
					}
			    	}
		    return 0;
	    	}
	    else{
			mLastAns = 0;
			mAns = 0;
			mErrFlag = 1;
			// An overflow shows 0 and clears the stored answer.
			AllDisp(0L);
			return 1;
			}
		}
	else{
	    return 1;
		}
	}
	
	/**
	 * Splits the one-character-operator string into mTok. A run of hex digits is one token and
	 * each operator is its own token. A leading "(" does not advance the count, so it lands in
	 * slot 0. The result is the index of the "=" token, 0 if the string has no "=", or -1 once "="
	 * would fall at index 50 or later, that is when a number or operator reaches index 49.
	 */
	private int Token(String str){
		int flag = 0;
		int tcount = 0;
		int count = 0;
		char prev = ' ';
		char[] buf  = new char[256];
		stoa(str,buf);
		for(int i = 0;i < 256;i++){
			char c = buf[i];
			if(c == 0){
	    		tcount = 0;
	    		break;
	    		}
			
			if(c == '='){
	    		tcount++;
	    		count = 0;
	    		if(tcount >= mTokenMax){
	    			tcount = -1;
	    			break;
	    			}
	    		mTok[tcount][count] = c;
	    		break;
	    		}
			
			// flag is 1 when the previous char was an operator, so a new run of digits moves to a
			// new slot; otherwise digits join the current token.
			if(IsHexNum(c) == true){
				if(flag == 1){
					tcount++;
	    			count = 0;
	    			}
				if(tcount >= (mTokenMax - 1)){tcount = -1;break;}
				mTok[tcount][count] = c;
	    		count++;
	    		flag = 0;
	    	}															// hex数字以外
			
			if((c == '+') || (c == '-') || (c == '/') ||(c == 'x') ||(c == '*') ||(c == '(') ||(c == ')') ||(c == '&') ||(c == '|') ||(c == '^') ||(c == '~') ||(c == '`')||(c == '$')){
	    		// A "(" while the count is still 0 is stored in slot 0 instead of advancing.
	    		if(c != '('){tcount++;}
	    		else{
	    			if(tcount != 0){tcount++;}
	    			}
	    		if(tcount >= (mTokenMax - 1)){tcount = -1;break;}
	    		// "(~" gets a "1" token before the "~", so "(not5)" splits as "(", "1", "~", "5"
	    		// and parses as 1 ~ 5.
	    		if((i != 0) && (prev == '(') && (c == '~')){
	    			mTok[tcount][0] = '1';
	    			tcount++;
	    			}
	    		count = 0;
	    		mTok[tcount][count] = c;
	    		flag = 1;
	    		}
			prev = c;
	    	}

		return tcount;
		}
	
	
	/**
	 * "xnor" and "xor" are replaced before "or", because replacing "or" first would turn them into
	 * "xn|" and "x|".
	 */
	private String ChangeLogicalFunction(String str){
		String ret = str;
		ret = ret.replace("xnor", "`");
		ret = ret.replace("xor", "^");
		ret = ret.replace("not", "~");
		ret = ret.replace("or", "|");
		ret = ret.replace("and", "&");
		return ret;
		}
	
	// (-n) を n$1 に置き換える
	private String ChangeMainasToken(String str){
		char []buf  = new char[256];
		String stmp = str.replace("(-", "K");
		int len = str.length();
		stoa(stmp,buf);
		for(int i = 0;i < len;i++){
			if(buf[i] == '=') break;
			if(buf[i] == 'K'){
				for(int j = i;j < len;j++){
					if(buf[j] == ')'){
						buf[j] = 'L';
						break;
						}
					}
				}
			}
		String ret = atos(buf);
		ret = ret.replace("L", "$1");

		return ret.replace("K", "");
		}
	
	/**
	 * In hex or binary mode a converted token above 0x7FFFFFFF is read as a negative 32-bit value
	 * and rewritten as its magnitude followed by "$1". For example "FFFFFFFF" gives 4294967295,
	 * which wraps to -1 and is emitted as the tokens "1", "$", "1". The result is the count up to
	 * and including "=", or -1 (token over) once the rewritten tokens no longer fit in mTok.
	 */
	private int ChangeMainasToken2(){
		char block[][] = new char[mTokenMax * 3][20];
		int ret = 0;
		for(int i = 0;i < mTokenMax;i++){
			Arrays.fill(block[i], (char)0);
			}
		int count1 = 0;
		int count2 = 0;
		for(int i = 0;i < mTokenMax;i++){
			char c = mTok[count1][0];
			if(c == 0){break;}
			if('0' <= c && c <= '9'){													// 最初の文字は数字
				// mTok[i] is the same slot as mTok[count1], since both indexes advance together.
				long ltmp = atol(mTok[i]);
				if(ltmp > mNumMax){
					// For example, 4294967290 wraps to -6 and becomes 6, written as "6", "$", "1".
					ltmp = mNumMin + (ltmp - mNumMax - 1);
					ltmp *= -1;
					Arrays.fill(block[count2], (char)0);
					ltoa(ltmp, block[count2]);
					count2++;
					block[count2][0] = '$';
					count2++;
					block[count2][0] = '1';
					count2++;
					}
				else{
					System.arraycopy(mTok[count1], 0, block[count2], 0, 20);
					count2++;
					}
				}
			else{
				System.arraycopy(mTok[count1], 0, block[count2], 0, 20);
				count2++;
				}
			count1++;
			}
		if(count2 > mTokenMax){return -1;}
		for(int i = 0;i < mTokenMax;i++){
			Arrays.fill(mTok[i], (char)0);
			System.arraycopy(block[i], 0, mTok[i], 0, 20);
			if(mTok[i][0] == '='){
				ret = i + 1;
				}
			}
		return ret;
		}

//　　logic =    expression { OPLOGIC expression}
//  expression  = term { OP1 term }
//  term  =   factor { OP2 factor  }
//  factor   =  X | ( logic )
	private void GetC(){                                       									// 次の文字を読む
		String tok = String.copyValueOf(mTok[mTCounter]);
		int len = tok.length();
		mC = mTok[mTCounter][0];
		if(mC != 0){
			String str = String.format("%d,%s,%d", mTCounter,tok,len);
			Log.v("tag", str);
			Arrays.fill(mCBuf, (char)0);
			mCBuf = tok.toCharArray();
			mTCounter++;
			}
		}
	
	/**
	 * Writes the current token's text to the next postfix slot. It is used for operands, and the
	 * caller then calls GetC to move on.
	 */
	private void PutBuff(){																	// 現在のトークンをバッファに追加する
		int len = strlen(mCBuf);
		System.arraycopy(mCBuf, 0, mBuf[mBCounter], 0, len);
		mBCounter++;
		}

	private void PutBuffC(char c){
		mBuf[mBCounter][0] = c;
		mBCounter++;
		}
	
	/**
	 * A parenthesised group is parsed recursively from the lowest precedence level, and a missing
	 * ")" sets mErr. Anything else is taken as an operand.
	 */
	private void factor(){                                   									// 展開 最小単位
		if(mC == '('){
			GetC();
			logic();
			if(mC == ')'){
				GetC();
				}
			else{mErr = 1;}
			}
		else{
			PutBuff();
			GetC();
			}
		}
	
	/**
	 * Multiply ("x" or "*"), divide, "$" and "~" bind tightest. Each operator is emitted after its
	 * right operand, so 2+3x4 gives 2 3 4 * + = 14.
	 */
	private void term(){                                     									// 項の展開
		factor();
		while(true){
			if((mC == '*') || (mC == 'x')){
				GetC();
				factor();
				PutBuffC('*');
				}
			else if(mC == '/'){
				GetC();
				factor();
				PutBuffC('/');
				}
			else if(mC == '$'){
				GetC();
				factor();
				PutBuffC('$');
				}
			else if(mC == '~'){
	    		GetC();
	    		factor();
	    		PutBuffC('~');
	    		}
			else{
				break;
				}
			}
		}
	
	/**
	 * Plus and minus sit between term and logic and are left-associative: 8-3-2 gives 8 3 - 2 - =
	 * 3.
	 */
	private void expression(){                                  								// 式の展開
	    term();
	    while(true){
	    	if(mC == '+'){
	    		GetC();
	    		term();
	    		PutBuffC('+');
	    		}
	    	else if(mC  == '-'){
	    		GetC();
	    		term();
	    		PutBuffC('-');
	    		}
	    	else{
	    		break;
	    		}
	    	}
	    }
	
	/**
	 * Logic operators bind loosest, so 1+2and3 gives 1 2 + 3 & = 3.
	 */
	private void logic(){                                  									// 式の展開
		expression();
		while(true){
	    	if(mC == '&'){
	    		GetC();
	    		expression();
	    		PutBuffC('&');
	    		}
	    	else if(mC  == '|'){
	    		GetC();
	    		expression();
	    		PutBuffC('|');
	    		}
	    	else if(mC  == '^'){
	    		GetC();
	    		expression();
	    		PutBuffC('^');
	    		}
	    	else if(mC  == '`'){
	    		GetC();
	    		expression();
	    		PutBuffC('`');
	    		}
	    	else{
	    		break;
	    		}
			}
	    }
	
	/**
	 * Index of the first zero char, scanning up to 256 chars; an array with no zero in that range
	 * fails or gives 255.
	 */
	private int strlen(char [] c){
		for(int i = 0;i < 256;i++){
			if(c[i] == 0){
				return i;
				}
			}
		return 255;
		}
	
	/**
	 * Uppercase A-F only; lowercase letters in operator words never count as digits.
	 */
	private boolean IsHexNum(final char c){
		if(('0' <= c) && (c <= '9') || ('A' <= c) && (c <= 'F')){return true;}
		else{
			return false;
			}
		}
	
	private boolean IsNum(final char c){
		if('0' <= c && c <= '9'){return true;}
		else{
			return false;
			}
		}
	
	/**
	 * Parses the text up to the first zero char. Long.parseLong throws on any non-digit text, and
	 * an empty token is a non-digit text.
	 */
	private long atol(final char[] str){
		int len = strlen(str);
		String tmp = String.copyValueOf(str, 0, len);
		return Long.parseLong(tmp);
		}
	
	/**
	 * Writes no terminator, so the target must already be zeroed past the digits.
	 */
	private void ltoa(long num,char[] str){
		String tmp = String.valueOf(num);
		int len = tmp.length();
		for(int i = 0;i < len;i++){
			str[i] = tmp.charAt(i);
			}
		}
	
	private String atos(final char[] str){
		int len = strlen(str);
		return String.copyValueOf(str, 0, len);
		}
	
	/**
	 * Clears dst only up to its old length before copying, which is enough because the copied part
	 * overwrites the rest. dst must be longer than src to keep a terminating zero.
	 */
	private void stoa(final String src,char[] dst){
		int len = src.length();
		int len2 = strlen(dst);
		for(int i = 0;i < len2;i++){
			dst[i] = 0;
		    }
		for(int i = 0;i < len;i++){
			dst[i] = src.charAt(i);
		    }
		}
    
	/**
	 * Sets mDNum to the pressed digit's index and shows dnums as it was last stored.
	 */
	public void OnClick(View v){
		for(int i = 0;i < 16;i++){
			if(v.getId() == mNumButtonId[i]){
				mDNum = i;
				mDDisp.setText(dnums);
				break;
				}
			}
		}
	}
