package unnamed;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts unnamed.Game in this JVM as MicroEmulator's Headless does, and drives its canvas.
 */
final class Emulator implements EmulatorContext
{
    /**
     * Key codes as the device maps them; -6 and -7 are the soft keys that the logo prompt checks.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private final DisplayComponent display = new NoUiDisplayComponent();
    private final InputMethod input = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fonts = new J2SEFontManager();
    private static Game game;
    private static Graphics screen;
    static Image screenImage;

    static synchronized Game start() throws Exception
    {
        // One MIDlet per JVM: later calls return the same Game, so the tests share its state.
        if (game == null)
        {
            Common common = new Common(new Emulator());
            // The record store is kept in memory, so nothing stored outlives this JVM.
            common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--usesystemclassloader", "unnamed.Game" })),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            common.initMIDlet(true);
            game = (Game) MIDletBridge.getCurrentMIDlet();
            // An offscreen 240 by 320 image stands for the screen that step paints on.
            screenImage = Image.createImage(240, 320);
            screen = screenImage.getGraphics();
        }
        return game;
    }

    // Starts the game and leaves the logo for the menu, with no loop thread: the test runs each tick.
    // The sound is off, as the prompt's 否 leaves it: this machine has no sound device.
    static GameCanvas menu() throws Exception
    {
        start();
        SoundPlayer.enabled = false;
        // Skips the logo; since start is never called, no loop thread runs and the test drives the
        // ticks.
        Game.director.setState((byte) 0);
        // A scene left over from an earlier test is dropped.
        Game.director.scene = null;
        return Game.director;
    }

    // Chooses a menu entry with the keys, as a player does, and returns its scene in its intro.
    static BaseScene open(int entry) throws Exception
    {
        GameCanvas canvas = menu();
        while (canvas.menuIndex != entry) press(DOWN);
        press(FIRE);
        // The choosing press was consumed inside press, so this tick runs the new scene with no
        // press.
        step();
        return canvas.scene;
    }

    // Leaves the intro for play.
    static BaseScene play(int entry) throws Exception
    {
        BaseScene scene = open(entry);
        press(FIRE);
        step();
        return scene;
    }

    // One tick of the game loop: input and update, then paint, then the presses are consumed.
    static void step()
    {
        Game.director.tick();
        Game.director.paint(screen);
        Input.consume();
    }

    static void steps(int count)
    {
        for (int i = 0; i < count; ++i) step();
    }

    // A key pressed and released between two ticks; the tick after the press sees it.
    static void press(int keyCode)
    {
        // Both key events come before consume, so the step's tick sees the press once, and the
        // step's own consume then clears it.
        Game.director.keyPressed(keyCode);
        Game.director.keyReleased(keyCode);
        Input.consume();
        step();
    }

    // Stands for the sound device this machine lacks: a player that notes the name of each call it
    // takes and reports its sound as played to the end.
    static Player player(final Vector calls)
    {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class }, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                calls.addElement(method.getName());
                // Other methods return null; one with a primitive result other than these would
                // throw.
                if (method.getName().equals("getState")) return new Integer(Player.PREFETCHED);
                return method.getName().equals("getMediaTime") ? new Long(0) : null;
            }
        });
    }

    public DisplayComponent getDisplayComponent()
    {
        return display;
    }

    public InputMethod getDeviceInputMethod()
    {
        return input;
    }

    public DeviceDisplay getDeviceDisplay()
    {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager()
    {
        return fonts;
    }

    public InputStream getResourceAsStream(String name)
    {
        // Resources come from the MIDlet's own class path.
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
    }

    public boolean platformRequest(String url)
    {
        return false;
    }
}
