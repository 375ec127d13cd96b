package shm.mobile.shmessenger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import unnamed.AppController;
import unnamed.BuddyInfo;
import unnamed.ChatConstants;
import unnamed.MessageListener;
import unnamed.ProgressBar;
import unnamed.ScreenManager;
import unnamed.ServerConnection;
import unnamed.SessionBase;
import unnamed.SocketTransport;
import unnamed.Strings;
import unnamed.Transport;

public final class ServerSession extends SessionBase implements MessageListener, ChatConstants
{
    private String       response;
    private int          state;

    private Transport     transport;
    private String        sessionHost;
    private ByteArrayOutputStream utfBuffer = new ByteArrayOutputStream();
    private DataOutputStream       utfOut = new DataOutputStream(utfBuffer);
    private Hashtable     uploads = new Hashtable<Object, Object>();
    private int           serverType;
    private String        sessionToken;
    
    private static String emptyCredentialsMsg;

    static {
        CalraRel.classLoaded("shm.mobile.shmessenger.a");
        emptyCredentialsMsg = Strings.get("srvErrEmptyCredentials");
    }

    public ServerSession(int type) {
        this.state = 0;
        this.serverType = type;
        if (type == 0 || type == 2) {
            this.transport = new SocketTransport();
        } else if (type == 1) {
            this.transport = new ServerConnection();
        }
        return;

    }

    private void waitForReply() {
        synchronized(this) {
            if(this.state != 2 && this.state != 5)
            {
                return;
            }

            try
            {
                wait();
            } catch(Exception  exception) {
                return;
            }
        }
    }

    // writeUTF output without its two-byte length prefix
    private byte[] encode(String tag) {
        byte[] utfData = null;
        try {
            synchronized(this.utfBuffer) {
                this.utfOut.writeUTF(tag);
                byte[] encoded = this.utfBuffer.toByteArray();
                utfData = new byte[encoded.length - 2];
                System.arraycopy(encoded, 2, utfData, 0, utfData.length);
                this.utfBuffer.reset();
            }
        } catch(Exception  exception) {
            exception.printStackTrace();
        }
        return utfData;
    }

    // always decodes from index 2, past the opcode and account bytes
    private static String decodeString(byte[] data, int offset, int length) {
        String result = null;
        try {
            result = new String(data, 2, length, "UTF-8");
        } catch(Exception  exception) {
        }
        return result;
    }

    private static int indexOfZero(byte[] data, int offset) {
        for(int index = offset; index < data.length; index += 1) {
            if(data[index] == 0) {
                return index;
            }
        }
        return -1;
    }

    // splits the zero-terminated strings that follow the two header bytes
    private static String[] split(byte[] data, int itemCount) {
        // every part ends in a zero byte, so there are never more parts than bytes
        if(itemCount < 0 || itemCount > data.length - 2) {
            throw new IllegalArgumentException("item count " + itemCount);
        }
        String[] parts = new String[itemCount];
        int cursor = 2;

        for(int part = 0; part < itemCount; part += 1) {
            int nul = indexOfZero(data, cursor);
            try {
                parts[part] = new String(data, cursor, nul - cursor, "UTF-8");
            } catch(Exception  exception) {

            }
            cursor = nul + 1;
        }
        return parts;
    }

    public final void onMessage(byte[] data, int length) {
        int tag = data[0] & 255;
        int destId = data[1] & 255;
        

        switch(tag) {
            case 0:
                // only signIn waits for op 0; during login it would end the wait early
                if(state != 6) {
                    break;
                }
                if(length > 2) {
                    this.response = decodeString(data, 2, length - 2);
                }
                synchronized(this) {
                    this.notifyAll();
                }
                break;

            case 2:
                String[] contactMeta;
                String name = (contactMeta = split(data, 2))[0];
                int contactCount = Integer.parseInt(contactMeta[1]);
                String[] groupMeta = split(data, 2 + contactCount * 3);
                Main.instance.loadContactList(destId, name, groupMeta);
                break;
            case 3:
                String[] chatMeta = split(data, 2);
                Main.instance.onMessageReceived(destId, chatMeta[0], chatMeta[1], -1L);
                break;
            case 4:
                String[] newMsg = split(data, 3);
                Main.instance.onMessageReceived(destId, newMsg[0], newMsg[2],
                        Long.parseLong(newMsg[1]));
                break;
            case 6:
                Main.instance.onBuzz(destId, decodeString(data, 2, length - 2));
                break;
            case 7:
                String[] ackResp = split(data, 2);
                Main.instance.setContactStatusText(destId, ackResp[0], ackResp[1]);
                break;
            case 9:
                BuddyInfo bi = Main.findAccount(destId);
                if(bi.online) {
                    String[] blockedMeta = split(data, 2);
                    String contactName = blockedMeta[0];
                    int blockedStatus = Integer.parseInt(blockedMeta[1]);
                    Main.instance.setContactStatus(destId, contactName, blockedStatus);
                }
                break;
            case 10:
                String[] form = split(data, 3);
                Main.instance.onAddRequest(destId, form[0], form[2], form[1]);
                break;
            case 11:
                try {
                    int nTag;
                    if((nTag = (data[2] & 255) - 48) == 0) {
                        String[] addResult = split(data, 5);
                        Main.instance.onContactAdded(destId, addResult[1], addResult[2],
                                addResult[3].charAt(0) - 48, addResult[4]);
                    } else {
                        String[] remResult = split(data, 2);
                        Main.instance.onContactDeleted(destId, remResult[1]);
                    }
                } catch(Exception  ex) {
                    ex.printStackTrace();
                }
                break;
            case 13:
                String[] infoEntry = split(data, 2);
                Main.instance.setContactInfo(destId, infoEntry[0], infoEntry[1]);
                break;

            case 14:
                try {
                    int sep = indexOfZero(data, 2);
                    Image avatarImg = Image.createImage(data, sep + 1, length - (sep + 1));
                    Main.instance.setAvatar(destId, decodeString(data, 2, sep - 2), avatarImg);
                } catch(Exception  fileEx) {
                    fileEx.printStackTrace();
                }
                break;
            case 16:
                Main.instance.refreshAvatar(destId, decodeString(data, 2, length - 2));
                break;

            case 22:
                String[] lenMeta = split(data, 1);
                int listSize = Integer.parseInt(lenMeta[0]);
                String[] listItems = split(data, 1 + listSize);
                BuddyInfo ba = Main.findAccount(destId);
                for(int idx = 1; idx <= listSize; idx += 1) {
                    ba.ignoreList.addElement(listItems[idx]);
                }

                break;
                
            case 30:
                String[] permData = split(data, 6);
                for(int pIdx = 0; pIdx < 6; pIdx += 1) {
                    Main.permissionMasks[pIdx] = Integer.parseInt(permData[pIdx]);
                }
                break;
            case 31:
                Main.instance.handleDisconnect(destId);
                break;
            case 48:

                break;
            case 49:

                break;
            case 50:

                break;
            case 51:

                break;
            case 63:

                transport.writeRange(63, 255, data, 2, length - 2);
                break;
            case 64:
                String[] pingHeader = split(data, 1);
                int entryCount = Integer.parseInt(pingHeader[0]);
                String[] entries = split(data, 1 + entryCount * 2);
                AppController.instance.addThemes(entryCount, entries);
                break;
            case 65:

                Main.applyTheme(data, 2, length - 2);
                break;
            case 81:
                String[] subscribeData = split(data, 3);
                Main.instance.onConferenceInvite(destId, subscribeData[0], subscribeData[1], subscribeData[2]);
                break;
            case 82:
                String[] subData = split(data, 3);
                Main.instance.showConferenceNotice(destId, subData[1], subData[2]);
                break;
            case 83:
                String[] roomChange = split(data, 3);
                Main.instance.onConferenceMember(destId, roomChange[0], roomChange[1],
                        Integer.parseInt(roomChange[2]));
                break;
            case 84:
                String[] membership = split(data, 3);
                Main.instance.onConferenceMessage(destId, membership[0], membership[1], membership[2]);
                break;
            case 242:
                if(data[length - 1] == 0) {
                    String[] loginResult = split(data, 2);
                    sessionToken = loginResult[0];
                    sessionHost = loginResult[1];
                    synchronized(this) {
                        state = 3;
                        this.notifyAll();
                    }
                } else {
                    this.response = decodeString(data, 2, length - 2);
                    synchronized(this) {
                        state = 0;
                        this.notifyAll();
                    }
                }
                break;
            case 244:
                if(length > 2) {
                    this.response = decodeString(data, 2, length - 2);
                }
                synchronized(this) {
                    state = this.response == null ? 6 : 0;
                    this.notifyAll();
                }
                break;
            case 245:
                state = 0;
                // not on this thread: an HTTP disconnect joins the thread that reads this frame
                new Thread() {
                    public void run() {
                        transport.disconnect();
                    }
                }.start();
                Main.instance.onConnectionError(decodeString(data, 2, length - 2));
                break;
            default:
                if(tag == 254) {
                    Main.showMessage(decodeString(data, 2, length - 2));

                }
        }
    }
    public final void onConnectionLost() {
        if(state == 2 || state == 5)
        {
            response = Strings.get("mainDisconnectedErr");
            synchronized(this) {
                state = 0;
                this.notifyAll();
                return;
            }
        }

        if(state == 6) {
            state = 0;
            synchronized(this) {
                response = Strings.get("mainDisconnectedErr");
                this.notifyAll();
            }
            Main.instance.onConnectionError(Strings.get("mainDisconnectedErr"));
        }
    }

    public final synchronized String login(String loginId, String plainPass) {
        int loginPort;
        if(loginId.length() == 0 || plainPass.length() == 0) {
            return emptyCredentialsMsg;
        }

        try {
            int port;
            if(this.serverType == 2) {
                port = 443;
            } else {
                port = 6652;
            }

            loginPort = 0;
            try {
                loginPort = (Integer.parseInt(Main.settings.get("proxyPort").toString()));
            } catch(Exception parseErr) {

            }
            this.state = 1;
            this.response = null;
            ScreenManager.showMessage(Strings.get("msgConnecting"));
            this.transport.connect("auth.im-service.example", port, this, (String) Main.settings.get("proxyHost"), loginPort);
            ScreenManager.showMessage(AppController.authenticatingMsg);
            this.state = 2;
            this.transport.write(240, 255, this.encode(Main.platformInfo));
            this.transport.write(241, 255, this.encode(new StringBuffer(String.valueOf(Main.appVersion)).append("/KT=").append("GENERIC").toString()));
            AppController ba = AppController.instance;
            int[] screenBounds  = ba.getScreenMetrics();
            this.transport.write(247, 255, this.encode(new StringBuffer(String.valueOf(Main.platformInfo.substring(0, Main.platformInfo.lastIndexOf('/')))).append('\u0000').append(screenBounds[0]).append('\u0000').append(screenBounds[1]).append('\u0000').append(screenBounds[2]).append('\u0000').append(screenBounds[3]).append('\u0000').append(screenBounds[4]).append('\u0000').append(screenBounds[5]).append('\u0000').toString()));
            this.transport.writeEncrypted(242, 255, this.encode(new StringBuffer(String.valueOf(loginId)).append('\u0000').append(plainPass).append('\u0000').toString()));
            this.waitForReply();
            this.transport.disconnect();
        
            if(this.state == 3) {
                this.state = 4;
                this.response = null;
                this.transport.connect(sessionHost, port, this, (String) Main.settings.get("proxyHost"), loginPort);
                this.state = 5;
                this.transport.writeEncrypted(244, 0, this.encode(this.sessionToken));
                this.waitForReply();
            }
        } catch(Exception  ex) {
            this.state = 0;
            this.response = Strings.get("msgConnectionFailed");
            ex.printStackTrace();
        }
        return response;
    }

    public final synchronized String signIn(int account, String user, String password, boolean invisible) {
        this.response = null;
        if(invisible) {
            this.transport.writeEncrypted(1, account, this.encode(new StringBuffer(String.valueOf(user)).append('\u0000').append(password).append('\u0000').toString()));
        } else {
            this.transport.writeEncrypted(0, account, this.encode(new StringBuffer(String.valueOf(user)).append('\u0000').append(password).append('\u0000').toString()));
        }

        synchronized(this) {
            try
            {
                this.wait();
            }
            catch(Exception  exception)
            {
            }
        }

        return response;
    }
    public final void signOut(int account) {
        if(this.transport != null) {
            this.transport.write(31, account, null);
        }
    }

    public final void disconnect() {
        boolean loggedIn = this.state == 6;
        this.state = 0;
        if(this.transport != null) {
            if(loggedIn) {
                this.transport.write(255, 0, null);
            }
            this.transport.disconnect();
        }
    }
   
    public final void sendTextMessage(int account, String recipient, String content) {
        this.transport.write(3, account, this.encode(new StringBuffer(String.valueOf(recipient)).append('\u0000').append(content).append('\u0000').toString()));
    }
    public final void sendBuzz(int account, String jid) {
        this.transport.write(6, account, this.encode(jid));
    }
    public final void setStatus(int status, String text) {
        this.transport.write(21, 255, this.encode(new StringBuffer(String.valueOf(status)).append('\u0000').append(text).append('\u0000').toString()));
    }
    public final void requestStatusText(int account, String recipient) {
        this.transport.write(7, account, this.encode(recipient));
    }
    public final void addBuddy(int account, String contact, String group) {
        this.transport.write(10, account, this.encode(new StringBuffer(String.valueOf(contact)).append('\u0000').append(group).append('\u0000').toString()));
    }

    public final void sendGroupMessage(int account, String text, String group) {
        this.transport.write(5, account, this.encode(new StringBuffer(String.valueOf(group)).append('\u0000').append(text).append('\u0000').toString()));
    }

    public final void sendRemove(int account, String recipient, String expiration) {
        this.transport.write(12, account, this.encode(new StringBuffer(String.valueOf(recipient)).append('\u0000').append(expiration).append('\u0000').toString()));
    }
    public final void requestPresence(int account, String jid) {
        this.transport.write(13, account, this.encode(jid));
    }

    public final void requestAvatar(int account, String contact, int imageWidth, int imageHeight) {
        this.transport.write(14, account, this.encode(new StringBuffer(String.valueOf(contact)).append('\u0000').append("png").append('\u0000').append(imageWidth).append('\u0000').append(imageHeight).append('\u0000').toString()));
    }
    public final void sendNotification(String statusText) {
        this.transport.write(15, 0, this.encode(statusText));
    }
    public final void answerAddRequest(int account, String fromName, int authenticationStatus) {
        this.transport.write(11, account, this.encode(new StringBuffer(String.valueOf(fromName)).append('\u0000').append(authenticationStatus).append('\u0000').toString()));
    }
    public final void createGroup(int account, String group) {
        this.transport.write(17, account, this.encode(group));
    }
    public final void sendRequestDetails(int account, String profile) {
        this.transport.write(18, account, this.encode(profile));
    }

    public final void sendMapping(int account, String alias, String recipient) {
        this.transport.write(19, account, this.encode(new StringBuffer(String.valueOf(alias)).append('\u0000').append(recipient).append('\u0000').toString()));
    }

    public final void moveBuddy(int account, String contact, String fromGroup, String toGroup) {
        this.transport.write(20, account, this.encode(new StringBuffer(String.valueOf(contact)).append('\u0000').append(fromGroup).append('\u0000').append(toGroup).append('\u0000').toString()));
    }
    public final void sendRelation(int account, String newStatus, String newStatusRaw) {
        this.transport.write(25, account, this.encode(new StringBuffer(String.valueOf(newStatus)).append('\u0000').append(newStatusRaw).append('\u0000').toString()));
    }

    public final void addToIgnoreList(int account, String itemJid) {
        this.transport.write(23, account, this.encode(itemJid));
    }
    public final void removeFromIgnoreList(int account, String itemJid) {
        this.transport.write(24, account, this.encode(itemJid));
    }
    public final void inviteToConference(int account, String roomAddress, String roomJid) {
        this.transport.write(81, account, this.encode(new StringBuffer(String.valueOf(roomAddress)).append('\u0000').append(roomJid).append('\u0000').toString()));
    }
    public final void answerConferenceInvite(int account, String conference, String inviter, int answer) {
        this.transport.write(82, account, this.encode(new StringBuffer(String.valueOf(conference)).append('\u0000').append(inviter).append('\u0000').append(answer).append('\u0000').toString()));
    }
    public final void sendConferenceMessage(int account, String conference, String text) {
        this.transport.write(84, account, this.encode(new StringBuffer(String.valueOf(conference)).append('\u0000').append(text).append('\u0000').toString()));
    }
    public final void leaveConference(int account, String conference) {
        this.transport.write(85, account, this.encode(conference));
    }
    public final String uploadFile(ProgressBar ba, String remoteInfo, InputStream ims, int size) {
        try
        {
            StreamConnection sc = this.transport.openConnection();
            String savedPath = null;
            byte[] encodedCall = this.encode(remoteInfo);
            try
            {
                OutputStream outStream = ((OutputConnection)sc).openOutputStream();
                this.transport.sendFrame(outStream, 244, 0, this.sessionToken.getBytes());
                this.transport.sendFrame(outStream, 32, 0, encodedCall);
                this.uploads.put(ba, sc);
                // chunks of an eighth of the file, at most 16 KiB and at least one byte
                int chunkSize = (size / 8) > 16384 ? 16384 : size / 8;
                byte[] dataBuf = new byte[ chunkSize > 0 ? chunkSize : 1 ];
                int readCount;
                for(; size > 0; size -= readCount)
                {
                    if((readCount = ims.read(dataBuf)) == -1) {
                        break;
                    }
                    Transport.writeFrame(outStream, 33, 0, dataBuf, 0, readCount);
                    ba.setValue(ba.getValue() + readCount);
                }

                this.transport.sendFrame(outStream, 34, 0, encodedCall);
                InputStream responseStream = ((InputConnection)sc).openInputStream();
                boolean responseReceived = false;
                while(!responseReceived)
                {
                    byte[] frame;
                    if((frame = Transport.readFrame(responseStream)) != null && (responseReceived = (frame[0]) == 35))
                    {
                        savedPath = decodeString(frame, 2, frame.length - 2);
                    }
                }
                return savedPath;
            }
            finally
            {
                try {
                    sc.close();
                } catch(Exception  exception) {
                    // ignore
                }
                this.uploads.remove(ba);
            }

        } catch(Throwable e) {
            throw rethrow(e);
        }

    }
    public final void cancelUpload(ProgressBar ba) {
        try
        {
            StreamConnection sc = (StreamConnection)this.uploads.get(ba);
            sc.close();
        } catch(Exception  exception) {
            exception.printStackTrace();
        }
    }

    public final void requestThemes() {
        if(this.transport != null && this.transport.isConnected()) {
            this.transport.write(64, 255, null);
        }
    }

    /*
        Sends raw message string to server without any processing!
     */
    public final void sendRawText(String message) {
        this.transport.write(65, 255, message.getBytes());
    }
    public final int getState() {
        return this.state;
    }

    public final int getServerKind() {
        return this.serverType;
    }


    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("shm.mobile.shmessenger.a");
        emptyCredentialsMsg = Strings.get("srvErrEmptyCredentials");
    }

    public static void staticSuperCleaningRoutine() {
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
