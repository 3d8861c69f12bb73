/*
 * Boots the phone's contacts and media providers, the ad server, two cameras, an accelerometer and
 * a network before the app starts, then drives the app through Host from commands read one per
 * line, printing Host's news after each; a command that throws prints its error and the session
 * goes on.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start program: the phone's part under Robolectric. It launches the app as the launcher does, then
 * reads one command a line from standard input, acting as the user or as the phone, and prints what changed.
 * Type "help" for the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = FrontCamera.class)
public class Phone {
    static final String HELP = String.join("\n",
        "user:  screen | shot [file.png] | tap <id|text> | longtap <id|text> | type <id|text> <text> | back",
        "       menu <item title|id> | button positive|negative|neutral | row <list id> <n> | longrow <list id> <n>",
        "       swipe <list id> <row> <menu item n> | allow | deny | wait <seconds> | quit",
        "phone: contact <name> <number>[,<number>...] | calllog <number> incoming|outgoing|missed",
        "       outgoing <number> | finger ok|fail | push <title> | <message> | network on|off | facedown | faceup",
        "       file <name> [text] | share <mime> <name>[ <name>...] | pick-contact <name> | pick-file <name>",
        "       admin yes|no | camera | started | launch | close | remote <key> <value> | remote fail|ok");

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Request.method(Phone.class, "session")).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Host host = boot();
        host.launch();
        print(host);
        System.out.print(host.screen());
        System.out.println("  wrote " + host.screenshot(new File("target/screen.png")).getAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("> ready (type help)");
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                run(host, line);
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e);
            }
            print(host);
        }
    }

    private static void print(Host host) {
        for (String news : host.news()) {
            System.out.println("  * " + news);
        }
    }

    /** The phone as the app finds it: its providers, the ad server, a front camera, an accelerometer. */
    public static Host boot() {
        nativeGraphicsOnMainThread();
        ContactsStandIn.register();
        MediaStandIn.register();
        AdServer.start();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Host host = new Host();
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        network(host, true);
        retrofitOnMainThread();
        return host;
    }

    /**
     * Native graphics set up their JNI class references once, at the first call that needs them, with the calling
     * thread's JNIEnv kept in one shared slot: when two threads (Glide's decoders) make that first call together,
     * one may set them up with the other's JNIEnv and the process aborts ("Class not found: java/nio/FloatBuffer").
     * The main thread makes that call at boot (decoding from a file descriptor), so later decoding on any thread
     * finds them set up.
     */
    static void nativeGraphicsOnMainThread() {
        try {
            File empty = File.createTempFile("boot", ".jpg");
            try (FileInputStream in = new FileInputStream(empty)) {
                BitmapFactory.decodeFileDescriptor(in.getFD());
            }
            empty.delete();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As on a phone, Retrofit hands its answers to the main thread: it picks its Android platform once, by the VM's name. */
    static void retrofitOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Phone.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    static void run(Host host, String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (words[0]) {
            case "help":
                System.out.println(HELP);
                break;
            case "screen":
                System.out.print(host.screen());
                break;
            case "shot":
                System.out.println("  wrote " + host.screenshot(new File(rest.isEmpty() ? "target/screen.png" : rest)).getAbsolutePath());
                break;
            case "tap":
                host.tap(rest);
                break;
            case "longtap":
                host.longTap(rest);
                break;
            case "type": {
                String[] parts = rest.split("\\s+", 2);
                host.type(parts[0], parts.length > 1 ? parts[1] : "");
                break;
            }
            case "back":
                host.back();
                break;
            case "menu":
                host.menu(rest);
                break;
            case "button":
                host.dialogButton(rest);
                break;
            case "row":
            case "longrow":
                host.row(args[0], Integer.parseInt(args[1]), words[0].equals("longrow"));
                break;
            case "swipe":
                swipe(host, args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                break;
            case "allow":
            case "deny":
                permissions(host, words[0].equals("allow"));
                break;
            case "wait":
                host.waitFor((long) (Double.parseDouble(rest) * 1000));
                break;
            case "contact": {
                String[] parts = rest.split("\\s+(?=[+0-9][0-9,+]*$)");
                System.out.println("  contact id " + ContactsStandIn.addContact(parts[0], parts[1].split(",")));
                host.settle();
                break;
            }
            case "calllog":
                ContactsStandIn.addCall(args[0], callType(args[1]), System.currentTimeMillis(), 30);
                host.settle();
                break;
            case "outgoing": {
                String dialled = placeCall(host, rest);
                System.out.println(dialled == null ? "  call cancelled" : "  call placed to " + dialled);
                break;
            }
            case "remote":
                if (rest.equals("fail") || rest.equals("ok")) {
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.setFetchFailsForTest(rest.equals("fail"));
                } else {
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.setValueForTest(args[0], args.length > 1 ? args[1] : null);
                }
                break;
            case "finger":
                finger(host, rest.equals("ok"));
                break;
            case "push": {
                String[] parts = rest.split("\\s*\\|\\s*", 2);
                push(host, parts[0], parts.length > 1 ? parts[1] : "");
                break;
            }
            case "network":
                network(host, rest.equals("on"));
                break;
            case "facedown":
            case "faceup":
                tilt(host, words[0].equals("facedown"));
                break;
            case "file": {
                String[] parts = rest.split("\\s+", 2);
                System.out.println("  placed " + (parts.length > 1 ? placeFile(parts[0], parts[1]) : placeFile(parts[0], content(parts[0]))));
                break;
            }
            case "share":
                share(host, args[0], Arrays.copyOfRange(args, 1, args.length));
                break;
            case "pick-contact":
                pickContact(host, rest);
                break;
            case "camera":
                camera(host);
                break;
            case "pick-file":
                pickFile(host, rest);
                break;
            case "admin":
                deviceAdmin(host, rest.equals("yes"));
                break;
            case "close":
                host.close();
                break;
            case "launch":
                host.launch();
                break;
            case "started":
                for (Intent intent : host.outside) {
                    System.out.println("  " + intent);
                }
                break;
            default:
                System.out.println("! unknown command; type help");
        }
    }

    static int callType(String name) {
        switch (name) {
            case "incoming":
                return android.provider.CallLog.Calls.INCOMING_TYPE;
            case "outgoing":
                return android.provider.CallLog.Calls.OUTGOING_TYPE;
            default:
                return android.provider.CallLog.Calls.MISSED_TYPE;
        }
    }

    /** Grants (or refuses) what the top activity asked for last, and hands it the answer. */
    public static void permissions(Host host, boolean allow) {
        Activity top = host.top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("nothing asked for permissions");
        }
        // Every requested permission gets the same answer here, where the system's dialog lets the
        // user allow some of several permissions and refuse others.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(host.app).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, -1);
            shadowOf(host.app).denyPermissions(request.requestedPermissions);
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        host.settle();
    }

    /** The dialer app of the phone places a call: the system's ordered NEW_OUTGOING_CALL broadcast. */
    public static void outgoingCall(Host host, String number) {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        host.app.sendOrderedBroadcast(intent, null);
        host.settle();
    }

    /**
     * As outgoingCall, with the number as the broadcast's result data, as the system sends it; answers the
     * number the call goes on to (the final result data), null when a receiver cancelled the call.
     */
    public static String placeCall(Host host, String number) {
        final String[] dialled = {null};
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        host.app.sendOrderedBroadcast(intent, null, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                dialled[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        host.settle();
        return dialled[0];
    }

    public static void network(Host host, boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The accelerometer: screen down (z about -9.8) or up. */
    public static void tilt(Host host, boolean down) {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
            .setValues(new float[] {0f, 0f, down ? -9.8f : 9.8f}).setTimestamp(System.nanoTime()).build());
        host.settle();
    }

    /** A finger on the sensor: recognised or not. */
    public static void finger(Host host, boolean recognized) {
        com.github.ajalt.reprint.core.Reprint.simulateTouch(recognized);
        host.settle();
    }

    /** A push message arrives: the messaging service gets it with the app's data keys. */
    public static void push(Host host, String title, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("DialerVaultTitle", title);
        data.put("DialerVaultMessage", message);
        com.valbedor.dialer.vault.services.MyFirebaseMessagingService service =
            Robolectric.buildService(com.valbedor.dialer.vault.services.MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        host.settle();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            System.out.println("  notification: " + posted.getNotification().extras.getCharSequence("android.title")
                + " | " + posted.getNotification().extras.getCharSequence("android.text"));
        }
    }

    static File storageFile(String name) {
        return name.startsWith("/") ? new File(name) : new File(Environment.getExternalStorageDirectory(), name);
    }

    /** A file on the phone's storage, as the camera or a download leaves it; pictures are listed in the gallery. */
    public static File placeFile(String name, String text) throws Exception {
        return placeFile(name, text.getBytes(StandardCharsets.UTF_8));
    }

    static File placeFile(String name, byte[] content) throws Exception {
        File file = storageFile(name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        MediaStandIn.add(file);
        return file;
    }

    /** What a file placed without a text holds: a small real picture for a picture's name (.jpg, .jpeg, .png), else its name. */
    static byte[] content(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return FrontCamera.picture(Bitmap.CompressFormat.PNG);
        }
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? FrontCamera.picture(Bitmap.CompressFormat.JPEG)
            : name.getBytes(StandardCharsets.UTF_8);
    }

    /** Another app shares files to this one (ACTION_SEND, or ACTION_SEND_MULTIPLE for several). */
    public static Activity share(Host host, String mime, String... names) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            uris.add(Uri.fromFile(storageFile(name)));
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType(mime)
            .setPackage(host.app.getPackageName());
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        return host.open(intent);
    }

    /** The system's document picker returns the named file as a document of the storage provider. */
    public static void pickFile(Host host, String name) {
        host.answer(null, Activity.RESULT_OK, new Intent().setData(DocumentsStandIn.uriFor(storageFile(name)))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
    }

    /** The phone's camera app takes the picture (or video) the app asked for and hands back its file. */
    public static void camera(Host host) throws Exception {
        boolean video = false;
        for (Host.Request request : host.pending) {
            video |= android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(request.intent.getAction());
        }
        // The file always goes under DCIM/Camera and comes back as the result's data, whatever
        // EXTRA_OUTPUT the request carried, where Android's camera apps write to the URI given in
        // EXTRA_OUTPUT; a video is made when any pending request asked for one.
        String name = "DCIM/Camera/" + (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg");
        File file = placeFile(name, content(name));
        host.answer(video ? android.provider.MediaStore.ACTION_VIDEO_CAPTURE : android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
            Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The phone's contact picker returns the named contact. */
    public static void pickContact(Host host, String name) {
        Uri contacts = android.provider.ContactsContract.Contacts.CONTENT_URI;
        try (android.database.Cursor found = host.app.getContentResolver().query(contacts, new String[] {"_id"},
                "display_name = ?", new String[] {name}, null)) {
            if (!found.moveToFirst()) {
                throw new IllegalArgumentException("no contact " + name);
            }
            host.answer(Intent.ACTION_PICK, Activity.RESULT_OK,
                new Intent().setData(android.content.ContentUris.withAppendedId(contacts, found.getLong(0))));
        }
    }

    /** The system's device-admin prompt: the user activates the admin or refuses. */
    public static void deviceAdmin(Host host, boolean yes) {
        Intent request = null;
        for (Host.Request pending : host.pending) {
            if (android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(pending.intent.getAction())) {
                request = pending.intent;
            }
        }
        if (yes && request != null) {
            android.content.ComponentName admin = request.getParcelableExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN);
            android.app.admin.DevicePolicyManager policies =
                (android.app.admin.DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
            shadowOf(policies).setActiveAdmin(admin);
        }
        host.answer(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Opens the swipe menu of a row and presses its n-th item. */
    public static void swipe(Host host, String listId, int row, int item) {
        ((com.baoyz.swipemenulistview.SwipeMenuListView) host.find(listId)).clickMenuItem(row, item);
        host.settle();
    }

    static List<String> lines(String text) {
        return Arrays.asList(text.split("\n"));
    }
}
