/*
 * Reads a game code from a bundled resource, sends billing requests through SmsBilling.send, and
 * keeps payment progress as one int in the record store "payRecode". pay drives a two-send
 * sequence: unless the stored state is already 101 or 102, it sends twice, saving 101 between the
 * sends and 102 after them. trySend sends once and stores nothing. Each send returns 0 on success,
 * and any other value is handed straight back to the caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SmsPayment {

	private static final String appKey = "YOUR_APP_KEY";
	public int stateOne = 101;
	public int stateTwo = 102;
	public int stateThree = 103;
	private String gameId = null;
	private String saveCode = null;
	public static int currentState = -1;
	//payment prompt texts
	public String smsIntro = "本号码终身永久享受游戏乐趣需开启本游戏正版,只需连续发送2条短信秘籍,(2元/条,不含通信费,总资费共4元)客服电话:000-12345678";
	public String smsReturnHint = "您还需要发送1条信息，每条2元，不含通信费。左键发送，右键返回，返回会记录您已经发送的条数。";
	public String smsCountHint = "您还需要发送1条信息，每条2元，不含通信费。左键发送，右键返回，返回会记录您已经发送的条数。";
	public String sendingText = "信息发送中，请您等待！";
	public String sendFailText = "信息发送失败，如果不是您主动取消，可能原因如下：并非中国移动用户，电话卡已经过期，余额不足，信号不足，其它原因。";
	public String resumeText = "是否厌倦重新开始游戏？您只需发送1条短信秘籍(2元/条，不含通信费)就能原地复活，保留当前游戏进度。客电话000-12345678";
	public String fullUnlockText = "加满蓝,让技能攻击能力达到最强,只需您只需发送1条短信秘籍(2元/条，不含通信费)就能立即加满。客电话000-12345678";
	public static final String[] failReasons = {"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它"};
    private static String gameTitle = "魔法波动拳";
    public static final String cancelGuide = new StringBuffer().append("如果按支付后,直接转到用户取消页面,请按下面步骤设置:^完全退出游戏,然后游戏->").append(gameTitle).append("->右软键更多->权限->信息功能->选择'每次询问',").append("再重新打开'").append(gameTitle).append("'就可以付费,并进行游戏.").append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650").toString();

	public SmsPayment() {
		loadSave();
	}
	//load the game code, or mark it as missing
	private void loadSave() {
		// Without a readable code, both gameId and saveCode hold the marker "NOFILE".
		String saveCode = readSaveData();
		if (saveCode != null) {
			this.saveCode = saveCode;
		} else {
			gameId = "NOFILE";
			this.saveCode = "NOFILE";
		}
	}
	//read the game code from the bundled resource file
	private String readSaveData() {
		String code = null;
		InputStream file = this.getClass().getResourceAsStream( "/w.w" );
		DataInputStream dis = new DataInputStream( file );
		if (file != null) {
			try {
				// The resource holds three big-endian ints; ints 7, 3 and 9 would give the code
				// "G7W3PS9". A read failure leaves code null.
				gameId = String.valueOf( dis.readInt() );
				code = new StringBuffer().append( "G" ).append( gameId ).append( "W" ).append( dis.readInt() ).append( "PS" ).append( dis.readInt() ).toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					dis.close();
					dis = null;
					file = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}
	//request payment for a price point
	public byte sendSms(byte pricePoint) {
		// The price point goes to SmsBilling.send as the third argument, after the app key and the
		// fixed string "J 236".
		return sendMessage( appKey, "J 236", String.valueOf( pricePoint ) );
	}
	//pay for sms
	public byte pay(byte pricePoint){
		byte payState = sendSms( pricePoint );
		if( payState != 0 ){
			return payState;
		}
		// Trace from an empty store (state -1): the first send succeeds, 101 is saved, a second
		// send succeeds, then 101 is read back and 102 saved. With 101 already stored, one send is
		// made before 102 is saved; with 102 stored, one send is made and nothing changes. If the
		// second send fails, 101 stays stored, so the next pay needs only one send.
		if( payState == 0 && loadState() != 101 && loadState() != 102 ){
			saveState( stateOne );
			payState = sendSms( pricePoint );
		}
		if( payState != 0 ){
			return payState;
		}
		if( payState == 0 && loadState() == 101 ){
			saveState( stateTwo );
		}
		return 0;
	}
	//single payment attempt
	public byte trySend( byte pricePoint ){
		byte payState = sendSms( pricePoint );
		if( payState != 0 ){
			return payState;
		}
		return 0;
	}
	//hand the request to the billing service
	private byte sendMessage(String key, String pricePoint, String packageName) {
		return SmsBilling.send( key, pricePoint, packageName );
	}
	//load payment recordstore
	public int loadState() {
		// Returns -1 when the store has no record or any step fails; the state lives in record 1.
		int state = -1;
		try {
			RecordStore rs = RecordStore.openRecordStore( "payRecode", true );
			if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord( 1 );
				ByteArrayInputStream bais = new ByteArrayInputStream( data );
				DataInputStream dis = new DataInputStream( bais );
				state = dis.readInt();
				dis.close();
				bais.close();
			}
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return state;
	}
	//save payment recordstore
	public void saveState(int payState) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );

		try {
			dos.writeInt( payState );
			dos.flush();
			byte[] data = baos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore( "payRecode", true );
			// The first save adds the record and later saves overwrite record 1, so the store
			// holds a single int.
			if (rs.getNumRecords() > 0) {
				rs.setRecord( 1, data, 0, data.length );
			}  else {
				rs.addRecord( data, 0, data.length );
			}
			baos.close();
			dos.close();
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
