package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * Sends HTML mail over SMTP with STARTTLS, using an asset template for the body. SendEmail reports
 * failures through MAIL_ERROR and its boolean result instead of throwing.
 */
public class Email_Util {
    private static final String EMAIL_TEMPLATE_ASSET = "email.html";
    private final Context mContext;
    /**
     * Shared by all instances and filled once per process. volatile makes the double-checked read
     * in loadEmailTemplate see a fully built string.
     */
    private static volatile String cachedEmailTemplate;

    /**
     * Cleared at the start of each SendEmail. After a false result it holds newline-separated
     * reasons.
     */
    public String MAIL_ERROR = "";
    private String username = "";
    private String reply_address = "";
    private String password = "";
    private String host = "";
    private String port = "";


    public Email_Util(Context context) {
        mContext = context;
        try {
            // Setting 400 equal to "Y" selects SYSTEM_SETTINGS 401–405. Any other value selects
            // CO_Param 56–60. In both sets the order is host, port, username, password, reply
            // address.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 400).equalsIgnoreCase("Y")) {
                reply_address = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 405);
                username = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 403);
                password = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 404);
                host = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 401);
                port = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 402);

            } else {
                reply_address = Utils.Number_Map_String(GENESIS.CO_Param, 60);
                username = Utils.Number_Map_String(GENESIS.CO_Param, 58);
                password = Utils.Number_Map_String(GENESIS.CO_Param, 59);
                host = Utils.Number_Map_String(GENESIS.CO_Param, 56);
                port = Utils.Number_Map_String(GENESIS.CO_Param, 57);
            }
            // Without a complete mail configuration, no account is used
            if (username.isEmpty() || host.isEmpty() || password.isEmpty()) {
                // All five values are cleared together, so a partial configuration is never
                // used. An empty port alone does not trigger this. SendEmail then reports that
                // the host is not set up.
                reply_address = "";
                username = "";
                password = "";
                host = "";
                port = "";
            }
        } catch (Exception e) {
            // On an exception, fields already read keep their values and the rest stay "". An
            // empty username later makes SendEmail report that the host is not set up.
            e.fillInStackTrace();
        }
    }

    /**
     * The first read skips the lock once the template is cached. The second read inside the lock
     * stops two threads from both loading the asset. Changes to the asset are not seen until the
     * process restarts.
     */
    private String loadEmailTemplate() throws IOException {
        String localTemplate = cachedEmailTemplate;
        if (localTemplate != null) {
            return localTemplate;
        }

        synchronized (Email_Util.class) {
            localTemplate = cachedEmailTemplate;
            if (localTemplate == null) {
                try (InputStream inputStream = mContext.getAssets().open(EMAIL_TEMPLATE_ASSET);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {

                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }

                    // toString(Charset) only exists from API 33. The older overload uses the
                    // platform default charset, which on Android is UTF-8.
                    localTemplate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? outputStream.toString(StandardCharsets.UTF_8)
                            : outputStream.toString();
                }
                cachedEmailTemplate = localTemplate;
            }
        }

        return localTemplate;
    }

    /**
     * Joins phone and four address lines with ", ", skipping null or empty parts. For example,
     * "A", null, "B" gives "A, B". A null branch gives "".
     */
    private String buildStoreAddress(SysBranch sysBranch) {
        if (sysBranch == null) {
            return "";
        }

        StringBuilder address = new StringBuilder();
        appendAddressPart(address, sysBranch.BRTel);
        appendAddressPart(address, sysBranch.BRBusAddress1);
        appendAddressPart(address, sysBranch.BRBusAddress2);
        appendAddressPart(address, sysBranch.BRBusAddress3);
        appendAddressPart(address, sysBranch.BRBusAddress4);
        return address.toString();
    }

    private void appendAddressPart(StringBuilder builder, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(value);
    }

    /**
     * A branch overrides the app name and reply address. Placeholders are replaced one after
     * another, so placeholder text inside the header or body is also substituted by later steps. A
     * null header, body, BRName or BREmail makes replace throw, and SendEmail records that in
     * MAIL_ERROR.
     */
    private String buildEmailContent(SysBranch sys_branch,String MESSAGE_HEADER,String MESSAGE_BODY) throws IOException {

        String APP_SHORT_NAME = mContext.getResources().getString(R.string.app_name);
        String replyEmail = "";

        if (sys_branch != null) {
            replyEmail = sys_branch.BREmail;
            APP_SHORT_NAME = sys_branch.BRName;
        }

        String MESSAGE_TEMPLATE = loadEmailTemplate();

        return MESSAGE_TEMPLATE.replace("{MESSAGE_HEADER}", MESSAGE_HEADER)
                .replace("{MESSAGE_BODY}", MESSAGE_BODY)
                .replace("{APP_ADDRESS}",buildStoreAddress(sys_branch))
                .replace("{APP_NAME}", APP_SHORT_NAME)
                .replace("{APP_REPLY}", replyEmail);
    }

    private Properties buildMailProperties() {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.user", username);
        props.put("mail.smtp.password", password);
        props.put("mail.smtp.socketFactory.port", port);
        props.put("mail.smtp.socketFactory.fallback", "false");
        return props;
    }

    /**
     * The authenticator reads username and password when the session asks for them, not when the
     * session is created.
     */
    private javax.mail.Session createMailSession() {
        return javax.mail.Session.getInstance(buildMailProperties(), new javax.mail.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(
                        Email_Util.this.username,
                        Email_Util.this.password
                );
            }
        });
    }

    /**
     * A null array does nothing, and null or empty entries are skipped. A malformed address
     * throws, which aborts the whole send.
     */
    private void addRecipients(MimeMessage message, Message.RecipientType recipientType, String[] recipients) throws Exception {
        if (recipients == null) {
            return;
        }
        for (String recipient : recipients) {
            if (recipient != null && !recipient.isEmpty()) {
                message.addRecipient(recipientType, new InternetAddress(recipient));
            }
        }
    }

    /**
     * Returns true only after sendMessage completes. Every other path returns false with a reason
     * appended to MAIL_ERROR. files must not be null. Each path becomes an attachment named after
     * the file, and an unreadable file surfaces as an exception while sending.
     */
    public boolean SendEmail(SysBranch mSBR,String[] recipient, String[] cc,String MESSAGE_SUBJECT,String MESSAGE_HEADER,String MESSAGE_BODY,String[] files) {
        javax.mail.Session session;
        MimeMessage message;
        try {
            MAIL_ERROR = "";

            if (!username.isEmpty()){
            if (recipient!=null) {
            if (recipient.length > 0) {

                String APP_REPLY = "";
                // When the branch has an email, it becomes the Reply-To. Otherwise reply_address
                // is used. A non-null branch with a null BREmail throws here.
                if(mSBR!=null){if(!mSBR.BREmail.isEmpty()){APP_REPLY=mSBR.BREmail;}}

                String MESSAGE_BODY_formatted = buildEmailContent(mSBR,MESSAGE_HEADER,MESSAGE_BODY).replace("{APP_REPLY}",APP_REPLY);

                session = createMailSession();

                message  = new MimeMessage(session);

                // The sender address is always username. The display name is the branch name when
                // non-empty, otherwise app_name.
                if(mSBR!=null){if(mSBR.BRName!=null){if(!mSBR.BRName.isEmpty()){
                    message.setFrom(new InternetAddress(username,mSBR.BRName));
                }else{message.setFrom(new InternetAddress(username,mContext.getResources().getString(R.string.app_name)));}
                }else{message.setFrom(new InternetAddress(username,mContext.getResources().getString(R.string.app_name)));}}
                else{message.setFrom(new InternetAddress(username,mContext.getResources().getString(R.string.app_name)));}

                if (!APP_REPLY.isEmpty()){message.setReplyTo(InternetAddress.parse(APP_REPLY, false));} else {message.setReplyTo(InternetAddress.parse(reply_address, false));}


                Multipart multipart = new MimeMultipart();

                addRecipients(message, Message.RecipientType.TO, recipient);

                addRecipients(message, Message.RecipientType.CC, cc);

                BodyPart messageBodyPart;

                messageBodyPart = new MimeBodyPart();
                message.setSubject(MESSAGE_SUBJECT);

                messageBodyPart.setContent(MESSAGE_BODY_formatted, "text/html");

                multipart.addBodyPart(messageBodyPart);
                FileDataSource source;

                for (String file : files) {
                    File mFile = new File(file);
                    messageBodyPart = new MimeBodyPart();
                    source = new FileDataSource(file);
                    messageBodyPart.setFileName(mFile.getName());
                    messageBodyPart.setDataHandler(new DataHandler(source));
                    multipart.addBodyPart(messageBodyPart);
                }

                message.setContent(multipart);

                Transport transport = session.getTransport("smtp");

                if(transport!=null){
                try {
                    // Host, port and credentials are passed to connect directly. The transport is
                    // closed in finally whether or not sending succeeds.
                    transport.connect(host, Utils.String2Int(port),username,password);
                    transport.sendMessage(message, message.getAllRecipients());
                } catch (Throwable e) {
                    throw e;
                }finally{transport.close();}
                return true;

                }else{MAIL_ERROR=MAIL_ERROR+"The SMTP port has not been set up.\n";}

            } else {
                Log.e("MAIL-APP", "Please enter at least one recipient.");
                MAIL_ERROR=MAIL_ERROR+"Please enter at least one recipient.\n";
            }
            }else{Log.e("MAIL-APP", "Please enter at least one recipient.");
                MAIL_ERROR=MAIL_ERROR+"Please enter at least one recipient.\n";}
            }else{Log.e("MAIL-APP", "The SMTP host has not been set up.");
                MAIL_ERROR=MAIL_ERROR+"The SMTP host has not been set up.\n";}
        } catch (Throwable e) {
            e.fillInStackTrace();
            MAIL_ERROR=MAIL_ERROR+e.getMessage()+"\n";
        }
        return false;
    }

    /**
     * Same flow as the array overload, but no Reply-To is set, so replies go to the From address.
     * files must not be null.
     */
    public boolean SendEmail(SysBranch mSBR,String[] recipient, String[] cc,String MESSAGE_SUBJECT,String MESSAGE_HEADER,String MESSAGE_BODY,List<File> files) {
        javax.mail.Session session;
        MimeMessage message;
        try {
            MAIL_ERROR = "";

            if (!username.isEmpty()){
            if (recipient!=null) {
            if (recipient.length > 0) {


                String MESSAGE_BODY_formatted = buildEmailContent(mSBR,MESSAGE_HEADER,MESSAGE_BODY);

                session = createMailSession();

                message  = new MimeMessage(session);

                if(mSBR!=null){if(mSBR.BRName!=null){if(!mSBR.BRName.isEmpty()){
                    message.setFrom(new InternetAddress(username,mSBR.BRName));
                    }else{message.setFrom(new InternetAddress(username,mContext.getResources().getString(R.string.app_name)));}
                }else{message.setFrom(new InternetAddress(username,mContext.getResources().getString(R.string.app_name)));}}
                else{message.setFrom(new InternetAddress(username,mContext.getResources().getString(R.string.app_name)));}

                Multipart multipart = new MimeMultipart();

                BodyPart messageBodyPart;

                addRecipients(message, Message.RecipientType.TO, recipient);

                addRecipients(message, Message.RecipientType.CC, cc);


                messageBodyPart = new MimeBodyPart();
                message.setSubject(MESSAGE_SUBJECT);

                messageBodyPart.setContent(MESSAGE_BODY_formatted, "text/html");

                multipart.addBodyPart(messageBodyPart);
                FileDataSource source;

                for (File mFile : files) {
                    // A file whose part cannot be built is skipped, and the remaining files are
                    // still attached.
                    try {
                        messageBodyPart = new MimeBodyPart();
                        source = new FileDataSource(mFile);
                        messageBodyPart.setFileName(mFile.getName());
                        messageBodyPart.setDataHandler(new DataHandler(source));
                        multipart.addBodyPart(messageBodyPart);
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                }

                message.setContent(multipart);

                Transport transport = session.getTransport("smtp");

                if(transport!=null) {

                    try {
                        transport.connect(host, Utils.String2Int(port), username, password);
                        transport.sendMessage(message, message.getAllRecipients());
                    } catch (Throwable e) {
                        throw e;
                    } finally {
                        transport.close();
                    }
                    return true;

                }else{MAIL_ERROR=MAIL_ERROR+"The SMTP port has not been set up.\n";}
            } else {
                Log.e("MAIL-APP", "Please enter at least one recipient.");
                MAIL_ERROR=MAIL_ERROR+"Please enter at least one recipient.\n";
            }
            }else{Log.e("MAIL-APP", "Please enter at least one recipient.");
                MAIL_ERROR=MAIL_ERROR+"Please enter at least one recipient.\n";}
            }else{Log.e("MAIL-APP", "The SMTP host has not been set up.");
                MAIL_ERROR=MAIL_ERROR+"The SMTP host has not been set up.\n";}
        } catch (Throwable e) {
            e.fillInStackTrace();
            MAIL_ERROR=MAIL_ERROR+e.getMessage()+"\n";
        }
        return false;
    }

}
