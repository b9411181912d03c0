/*
 * A horizontal quantity picker built in code: a minus button, a number display and a plus button.
 * Each part is a square one thirteenth of the screen width. Each click re-reads the current text,
 * steps the value by one, clamps it and writes it back, then reports it to the one registered
 * listener. A TextWatcher keeps mAmount in step with the text. Text that is not all digits shows
 * an error on the display and counts as 0.
 */
package app.privorix.cybergo.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolor.go.jp.R;

/**
 * 定义一个控件，手动修改或自动计算数量
 * 
 */
@SuppressLint({ "InlinedApi", "NewApi" }) public class AmountEditView extends LinearLayout
{
	public static final int MANX_LEN = 5;
	private Context context;

	/**
	 * 当前数量
	 */
	private int mAmount;
	/**
	 * 文本框的内容
	 */
	private TextView mAmountEditText;
	/**
	 * 减法Button，一次减一
	 */
	private Button mLeftView;
	/**
	 * 右边按钮，加法Button，一次加一
	 */
	private Button mRightView;
	/**
	 * 数量变化的监听器
	 */
	private ICountChangeListener mAmountChangeListener;

	// initEvents must follow initView because it attaches listeners to the views that initView
	// creates.
	public AmountEditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context; 
		initView();
		initEvents();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		// 获取窗口管理器
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); 
		// For example, a 1080-pixel-wide screen gives 83-pixel squares (1080 / 13, truncated).
		int width = wm.getDefaultDisplay().getWidth(); 

		this.setOrientation(HORIZONTAL);
		mLeftView = new Button(getContext());
		mLeftView.setBackgroundResource(R.drawable.button_reduction);
		// lp is shared by both buttons; the number display gets its own lp2 with the same size and
		// margins.
		LayoutParams lp = new LayoutParams(width/13, width/13);
		lp.setMargins(5, 5, 5, 5);
		LayoutParams lp2 = new LayoutParams(width/13, width/13);
		lp2.setMargins(5, 5, 5, 5);
		this.addView(mLeftView, lp);
		mAmountEditText = new TextView(getContext()); 
		mAmountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mAmountEditText.setTextSize(14);
		mAmountEditText.setGravity(Gravity.CENTER);
		// Nine digits is at most 999,999,999, so filtered text stays within int range when parsed.
		InputFilter[] filters = { new  InputFilter.LengthFilter(9) };//最多输入9个字符
		mAmountEditText.setFilters( filters);
		mAmountEditText.setText("0");
		mAmountEditText.setMaxLines(1); 
		mAmountEditText.setMinWidth(50); 
		mAmountEditText.setBackgroundResource(R.drawable.amount_button_text);
		mAmountEditText.setIncludeFontPadding(false);
		this.addView(mAmountEditText, lp2);
		mRightView = new Button(getContext());
		mRightView.setBackgroundResource(R.drawable.button_plus);
		this.addView(mRightView, lp);
	}

	private void initData()
	{
		// 初始化时，当前数量为0；
		mAmount = 0;
	}
	
	/**
	 * 供外界调用，设置购买数量
	 */
	public void setAmount(final int amount) {
		// Only the text changes; mAmount follows through the TextWatcher, and the change listener
		// is not called.
		mAmountEditText.setText(amount + "");
	}

	private void initEvents()
	{
		mLeftView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reading the text first makes manual edits count. For example, empty text becomes
				// 0, then -1, which is clamped back to 0.
				mAmount = transformToNum(mAmountEditText);
				mAmount--;
				if (mAmount < 0)
				{
					mAmount = 0;
				}
				mAmountEditText.setText(mAmount + "");
				// 调用数量变化Listener
				if (mAmountChangeListener != null)
				{
					mAmountChangeListener.amountChange(mAmount);
				}
			}
		});

		mRightView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAmount = transformToNum(mAmountEditText);
				mAmount++;
				// Keeps the value strictly below Integer.MAX_VALUE.
				if (mAmount == Integer.MAX_VALUE)
				{
					mAmount = Integer.MAX_VALUE - 1;
				}
				mAmountEditText.setText(mAmount+ "");
				// 调用数量变化Listener
				if (mAmountChangeListener != null)
				{
					mAmountChangeListener.amountChange(mAmount);
				}
			}
		});
		mAmountEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			/**
			 * 不要向EditText中直接设置值
			 */
			@Override
			public void afterTextChanged(Editable s)
			{
				// This also runs after each setText made by the buttons, so mAmount always mirrors
				// the displayed text.
				mAmount = transformToNum(s.toString());

			}

		});
	}

	// Empty text counts as 0 and digit-only text is parsed. Anything else focuses the display,
	// sets the sy_reminder_5 error on it and returns 0.
	private int transformToNum(TextView editText)
	{
		String countStr = editText.getText().toString();
		if (TextUtils.isEmpty(countStr))
		{
			countStr = "0";
		}
		int num = 0;

		if (isNumeric(countStr))
			num = Integer.valueOf(countStr);
		else{

			mAmountEditText.requestFocus();
			mAmountEditText.setError(
					context.getString(R.string.sy_reminder_5).toString());
		}
		return num;
	}
	private int transformToNum(String countStr)
	{
		if (TextUtils.isEmpty(countStr))
		{
			countStr = "0";
		}
		int num = 0;

		if (isNumeric(countStr))
			num = Integer.valueOf(countStr);
		else{

			mAmountEditText.requestFocus();
			mAmountEditText.setError(
					context.getString(R.string.sy_reminder_5).toString());
		}
		return num;
	}
	
	// True only for non-blank strings whose characters are all '0' to '9' (codes 48 to 57). Signs,
	// decimal points and inner or padding spaces, as in " 12", return false.
	private boolean isNumeric(String str)
	{
		if (str.trim().length() == 0) {
          return false;
        }
		for (int i = str.length();--i>=0;){
			int chr=str.charAt(i);
			if(chr<48 || chr>57) 
				return false;
		}
		return true;
	}

	/**
	 * 供外界调用，添加自定义组件的事件监听
	 */
	public void addCountChangeListener(ICountChangeListener l)
	{
		// Only one listener is held; a later call replaces the earlier one.
		mAmountChangeListener = l;
	}

	/**
	 * 接口，数量变化的回调接口，需要刷新UI的调用上面的 addCountChangeListener（）方法
	 */
	public interface ICountChangeListener
	{
		/**
		 * Called with the new value after every button click, not for typed edits or setAmount.
		 */
		public void amountChange(int newAmount);
	}
}
