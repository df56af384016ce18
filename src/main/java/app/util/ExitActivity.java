package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.doradosec.taskmaster.R;

public class ExitActivity extends Activity {
	private View exitButton;
	private View closeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; here it also runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exitlayout);
		exitButton=findViewById(R.id.bt_exit);
		closeButton=findViewById(R.id.bt_close);
		exitButton.setOnClickListener(new ExitClickListener());
		closeButton.setOnClickListener(new ExitClickListener());
	}
	final class ExitClickListener implements View.OnClickListener{
		private ExitActivity host=ExitActivity.this;
		@Override
		public final void onClick(View view) {
			if(view.getId()==R.id.bt_exit){
				// bt_exit ends the whole process with System.exit, while bt_close only finishes
				// this activity.
				System.exit(0);
			}else if(view.getId()==R.id.bt_close){
				host.finish();
			}
		}
		
	}

}
