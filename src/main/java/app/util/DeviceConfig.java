/*
 * Builds a manufacturer-and-model string and a device-name list that starts with one built-in
 * entry and is replaced by the "remote_toast_dev_list" config whenever that list is non-empty; the
 * no-argument constructor leaves every field null.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public final class DeviceConfig {

	public Context context;
	public String deviceInfo;
	public String[]	deviceList;
	private String[] builtinList;
	
	public DeviceConfig(){}
	
	public DeviceConfig(Context context) {
		deviceList = new String[]{"smartisan"};
		builtinList = new String[]{"miui"};
		deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
		this.context = context;
		List<String> remoteList =ConfigManager.getStringList(context, "remote_toast_dev_list"); 
		if(remoteList.size()>0)	{
			deviceList = remoteList.toArray(new String[0]);
			
			Log.i("devicleList:", ""+Arrays.toString(deviceList));
		}
	}
}
