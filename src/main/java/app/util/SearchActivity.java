package app.util;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.doradosec.taskmaster.R;

public class SearchActivity extends BaseActivity2 {
	private BootstrapButton clearButton;
	private BootstrapButton secondButton;
	private SearchBox searchBox;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.searchlayout);
		String title = this.getString(R.string.suggestListTitle, "");
		titleView.setText(title);
		this.searchBox=(SearchBox) this.findViewById(R.id.test_et);
		this.clearButton=(BootstrapButton) this.findViewById(R.id.clearButton);
		this.secondButton=(BootstrapButton) this.findViewById(R.id.second_btn);
		this.clearButton.setOnClickListener(new ClickListener());
		this.secondButton.setOnClickListener(new ClickListener());
	}
	

	/**
	 * Only clearButton does anything. Clicks on secondButton reach the default case and are
	 * ignored.
	 */
	public final class ClickListener implements View.OnClickListener{
		private SearchActivity host;
	 	ClickListener(){
			host=SearchActivity.this;	
		}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.clearButton:{
			host.searchBox.setText("");
			break;
		}
		default: break;
		}		
	}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press is handled, not auto-repeats. The activity finishes with its
		// own exit animations, and false is returned after finish.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.free_control_c_out_to_top, R.anim.free_control_r_out_to_right);
			result = false;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
