/*
 * Keeps one back stack of the app's activities under Robolectric and pumps the main looper in
 * settle. There, activities the app started are launched, and finished ones are popped with their
 * results passed back to the caller. Intents that name no activity of this app are only recorded,
 * and the public helpers read and act on the views of the top activity and its windows. Unlike a
 * phone, it has a single task: task affinities and launch modes other than singleTask are ignored.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone's activity manager and screen under Robolectric: launches the app's activities
 * when the app starts them, finishes them and hands results back, records what the app asks of other apps,
 * and lets a user (the start program or a test) read the screen and act on its views.
 */
public class Host {
    /** An activity on the back stack, with the intent that started it and who waits for its result. */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;
        final boolean forResult;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.forResult = forResult;
        }
    }

    /** Something the app asked of another app that still waits for an answer. */
    public static final class Request {
        public final Intent intent;
        final Entry caller;

        Request(Intent intent, Entry caller) {
            this.intent = intent;
            this.caller = caller;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    /** Intents the app started for other apps, oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /** Requests for a result from other apps, not answered yet. */
    public final List<Request> pending = new ArrayList<>();
    private final List<String> news = new ArrayList<>();
    private int toastsSeen;

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Starts the app anew from the phone's launcher (the manifest's MAIN/LAUNCHER entry): what still runs of it
     * is closed first, as when the user swipes it away.
     */
    public Activity launch() {
        close();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ActivityInfo info = found.get(0).activityInfo;
        main.setComponent(new ComponentName(info.packageName, info.name));
        start(main, null, false);
        settle();
        return top();
    }

    /** Closes what runs of the app, as when the user swipes it away. */
    public void close() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        pending.clear();
    }

    /** Starts an activity of this app as the system would for an intent that names or resolves to it. */
    public Activity open(Intent intent) {
        start(intent, null, false);
        settle();
        return top();
    }

    private Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (!app.getPackageName().equals(component.getPackageName())) {
            return null;
        }
        String name = component.getClassName();
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
        } catch (Exception ignored) {
            // not declared under that name: load the class itself
        }
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void start(Intent intent, Entry caller, boolean forResult) {
        // The runtime-permission request only shows up in news(): no permission dialog appears and
        // this method returns no result to the app, unlike a phone, where the user's answer comes
        // back to the requesting activity.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            news.add("asks for permissions (allow / deny): "
                + java.util.Arrays.toString(intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            return;
        }
        Class<? extends Activity> cls = activityClass(intent);
        // An intent that no activity of this app handles is always accepted and recorded here,
        // whereas a phone with nothing to handle it would have thrown ActivityNotFoundException to
        // the app.
        if (cls == null) {
            outside.add(intent);
            news.add("started outside: " + describe(intent));
            if (forResult) {
                pending.add(new Request(intent, caller));
            }
            return;
        }
        if (singleTask(cls)) {
            // The one instance in the task is brought forward with the new intent.
            intent = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    Entry same = stack.get(i);
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        same.controller.newIntent(intent).restart().resume();
                        news.add("activity: " + cls.getSimpleName() + " (new intent)");
                        return;
                    }
                    destroy(stack.remove(i));
                    break;
                }
            }
        }
        // As on a phone, clearing the task takes effect only together with the new-task flag.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & clearTask) == clearTask) {
            while (!stack.isEmpty()) {
                Entry cleared = stack.remove(stack.size() - 1);
                news.add("cleared: " + cleared.controller.get().getClass().getSimpleName());
                destroy(cleared);
            }
        }
        Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && !previous.controller.get().isFinishing()) {
            previous.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, intent, caller, forResult));
        controller.setup();
        if (previous != null && !previous.controller.get().isFinishing()) {
            previous.controller.stop();
        }
        news.add("activity: " + cls.getSimpleName());
    }

    private boolean singleTask(Class<? extends Activity> cls) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode
                == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (Exception e) {
            return false;
        }
    }

    private void destroy(Entry entry) {
        Activity activity = entry.controller.get();
        if (!activity.isDestroyed()) {
            try {
                entry.controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                news.add("error closing " + activity.getClass().getSimpleName() + ": " + e);
            }
        }
    }

    /** Lets the app run: the main looper, the background threads, started and finished activities. */
    public void settle() {
        // Unlike a phone, the app runs only while this loop pumps the main looper: it stops after
        // 250 ms of wall-clock time without an activity change, or after six seconds at most, so
        // later posts run only at the next call.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 6000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = takeStarts() | takeFinishes();
            if (changed) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 250) {
                break;
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Lets the phone's clock run on, for what the app posts with a delay. */
    public void waitFor(long millis) {
        // Advances the looper's clock without real waiting, so delayed posts due within millis run
        // at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private boolean takeStarts() {
        ShadowInstrumentation instrumentation = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            start(next, caller, requestCode(instrumentation, next) >= 0);
        }
        Activity top = top();
        while (top != null && shadowOf(top).getNextStartedActivityForResult() != null) {
            changed = true;
        }
        return changed;
    }

    private static int requestCode(ShadowInstrumentation instrumentation, Intent intent) {
        try {
            Method find = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            find.setAccessible(true);
            Object found = find.invoke(instrumentation, intent);
            Field code = found.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(found);
        } catch (Exception e) {
            return -1;
        }
    }

    private boolean takeFinishes() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            destroy(entry);
            news.add("finished: " + activity.getClass().getSimpleName());
            Entry now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (wasTop && now != null) {
                now.controller.restart();
            }
            if (entry.forResult && entry.caller != null && stack.contains(entry.caller)) {
                deliver(entry.caller, entry.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop && now != null) {
                now.controller.resume();
                news.add("activity: " + now.controller.get().getClass().getSimpleName());
            }
        }
        return changed;
    }

    private void deliver(Entry caller, Intent request, int resultCode, Intent data) {
        shadowOf(caller.controller.get()).receiveResult(request, resultCode, data);
    }

    /** Answers the oldest pending request whose action matches, as the other app would. */
    public void answer(String action, int resultCode, Intent data) {
        for (Request request : pending) {
            if (action == null || action.equals(request.intent.getAction())) {
                pending.remove(request);
                if (request.caller != null && stack.contains(request.caller)) {
                    deliver(request.caller, request.intent, resultCode, data);
                }
                settle();
                return;
            }
        }
        throw new IllegalStateException("nothing waits for " + action);
    }

    /** Presses back: a showing dialog takes it first, then the activity on top. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    public Dialog dialog() {
        Activity top = top();
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(shown);
        for (Dialog dialog : shown) {
            if (dialog.isShowing() && (top == null || activityOf(dialog.getContext()) == top || activityOf(dialog.getContext()) == null)) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(android.content.Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The windows the user sees, topmost first: popups and dialogs of the top activity, then the activity. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View view : new ArrayList<>((List<View>) views.get(instance))) {
                if (view.isShown() && top != null && view != top.getWindow().getDecorView()
                        && activityOf(view.getContext()) == top) {
                    roots.add(0, view);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    /** Finds a shown view by its id name, its text or its content description (exact first, then a part). */
    public View find(String target) {
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : windows()) {
                View found = find(root, target, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("no view '" + target + "' on the screen");
    }

    private View find(View view, String target, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() != View.NO_ID && target.equals(idName(view))) {
            return view;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) {
            String shown = text.toString().trim();
            if (exact ? shown.equalsIgnoreCase(target) : shown.toLowerCase().contains(target.toLowerCase())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static final List<String> FRAME_IDS = java.util.Arrays.asList("action_bar_root", "content",
        "decor_content_parent", "action_bar_container", "action_bar", "action_context_bar", "statusBarBackground",
        "navigationBarBackground", "parentPanel", "topPanel", "contentPanel", "scrollView", "customPanel", "custom",
        "buttonPanel", "title_template", "alertTitle", "textSpacerNoButtons", "textSpacerNoTitle", "scrollIndicatorUp",
        "scrollIndicatorDown", "spacer");

    public String idName(View view) {
        try {
            if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
                return null;
            }
            String name = view.getResources().getResourceEntryName(view.getId());
            return FRAME_IDS.contains(name) ? null : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Taps a view as a finger would: a list row goes to its list, anything else to the nearest clickable view. */
    public void tap(String target) {
        View view = find(target);
        if (!clickRow(view, false)) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            if (clickable instanceof android.widget.CompoundButton && !clickable.hasOnClickListeners()) {
                ((android.widget.CompoundButton) clickable).toggle();
            } else {
                // The view is clicked directly, with no touch events, so touch listeners and
                // pressed states that a real finger would trigger are not run.
                clickable.performClick();
            }
        }
        settle();
    }

    public void longTap(String target) {
        View view = find(target);
        if (!clickRow(view, true)) {
            View clickable = view;
            while (!clickable.isLongClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            clickable.performLongClick();
        }
        settle();
    }

    private boolean clickRow(View view, boolean longClick) {
        if (view.isClickable() && view.hasOnClickListeners() && !longClick) {
            return false;
        }
        View child = view;
        while (child.getParent() instanceof View) {
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                return position != AdapterView.INVALID_POSITION && clickAdapterRow(list, position, child, longClick);
            }
            if (parent instanceof RecyclerView) {
                return false;
            }
            child = parent;
        }
        return false;
    }

    private boolean clickAdapterRow(AdapterView<?> list, int position, View row, boolean longClick) {
        long id = list.getAdapter().getItemId(position);
        if (longClick) {
            AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
            if (listener == null) {
                return row != null && row.performLongClick();
            }
            listener.onItemLongClick(list, row, position, id);
            return true;
        }
        // Calls the list's item click without a touch, as tap does; a row scrolled off the screen
        // has no child view, so null is passed as the row.
        return list.performItemClick(row, position, id);
    }

    /** Clicks (or long-clicks) row {@code position} of the list or grid with that id name. */
    public void row(String listId, int position, boolean longClick) {
        View view = find(listId);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            clickAdapterRow(list, position, row, longClick);
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                throw new IllegalArgumentException("no row " + position + " in " + listId);
            }
            if (longClick) {
                holder.itemView.performLongClick();
            } else {
                holder.itemView.performClick();
            }
        } else {
            throw new IllegalArgumentException(listId + " is not a list");
        }
        settle();
    }

    /** Types text into a field, replacing what it held. */
    public void type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException(target + " is not a text field");
        }
        ((EditText) view).setText(text);
        settle();
    }

    /** Picks an item of a menu that is open or shown in a bar (toolbar, action mode), by title or id name. */
    public void menu(String item) {
        Activity top = top();
        List<Menu> menus = new ArrayList<>();
        for (View root : windows()) {
            collectMenus(root, menus);
        }
        for (Menu menu : menus) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem candidate = menu.getItem(i);
                String name = candidate.getItemId() == 0 ? null : top.getResources().getResourceEntryName(candidate.getItemId());
                if (item.equals(name) || (candidate.getTitle() != null && item.equalsIgnoreCase(candidate.getTitle().toString()))) {
                    if (menu instanceof MenuBuilder) {
                        ((MenuBuilder) menu).performItemAction(candidate, 0);
                    } else {
                        menu.performIdentifierAction(candidate.getItemId(), 0);
                    }
                    settle();
                    return;
                }
            }
        }
        if (!shadowOf(top).clickMenuItem(top.getResources().getIdentifier(item, "id", app.getPackageName()))) {
            throw new IllegalArgumentException("no menu item '" + item + "'");
        }
        settle();
    }

    private static void collectMenus(View view, List<Menu> menus) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ActionMenuView) {
            menus.add(((ActionMenuView) view).getMenu());
        } else if (view instanceof android.widget.ActionMenuView) {
            menus.add(((android.widget.ActionMenuView) view).getMenu());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectMenus(group.getChildAt(i), menus);
            }
        }
    }

    /** Presses a button of the dialog on top: positive, negative or neutral. */
    public void dialogButton(String which) {
        Dialog dialog = dialog();
        int button = "positive".equals(which) ? DialogInterface.BUTTON_POSITIVE
            : "negative".equals(which) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            throw new IllegalStateException("no alert dialog on the screen");
        }
        settle();
    }

    /** What changed since the last call: activities, toasts, intents for other apps. */
    public List<String> news() {
        List<String> out = new ArrayList<>(news);
        news.clear();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            // Only the latest toast is reported, even when several were shown since the last call.
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        return out;
    }

    /** The screen as text: the activity, then each shown view with an id or a text, lists row by row. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName());
        if (top != null && top.getTitle() != null) {
            out.append(" \"").append(top.getTitle()).append('"');
        }
        out.append('\n');
        for (View root : windows()) {
            if (top != null && root != top.getWindow().getDecorView()) {
                out.append("-- window\n");
            }
            dump(root, "  ", out);
        }
        return out.toString();
    }

    private void dump(View view, String indent, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String text = null;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            text = field.getText().length() > 0 ? "[" + field.getText() + "]" : "[hint: " + field.getHint() + "]";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = "'" + ((TextView) view).getText().toString().replace('\n', ' ') + "'";
        } else if (view.getContentDescription() != null) {
            text = "(" + view.getContentDescription() + ")";
        }
        if (view instanceof android.widget.CompoundButton) {
            text = (text == null ? "" : text + " ") + (((Checkable) view).isChecked() ? "[x]" : "[ ]");
        }
        boolean list = view instanceof AdapterView || view instanceof RecyclerView;
        if (id != null || text != null || list) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null) {
                out.append(' ').append(text);
            }
            if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
                out.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" rows)");
            } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                out.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" rows)");
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() == null && text == null) {
                out.append(" (no image)");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (view instanceof ViewPager) {
                    int left = child.getLeft() - view.getScrollX();
                    if (left < 0 || left >= Math.max(1, view.getWidth())) {
                        continue;
                    }
                }
                String childIndent = indent + "  ";
                if (view instanceof AdapterView) {
                    childIndent = indent + "  #" + (((AdapterView<?>) view).getFirstVisiblePosition() + i) + " ";
                } else if (view instanceof RecyclerView) {
                    childIndent = indent + "  #" + ((RecyclerView) view).getChildAdapterPosition(child) + " ";
                }
                dump(child, childIndent, out);
            }
        }
    }

    /** Draws what the user sees (the activity, then its dialogs and popups centred above it) into a PNG. */
    public File screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> windows = windows();
        for (int i = windows.size() - 2; i >= 0; i--) {
            View window = windows.get(i);
            canvas.save();
            // Each popup or dialog is drawn centred over the activity whatever its gravity or
            // offset, whereas the phone places it by its window layout, so a popup next to its
            // anchor appears elsewhere here.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            out.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return out.toString();
    }
}
