/*
 * Drives the game through its public methods and the headless emulator, one test per job: the menu
 * and its three modes, duel setup, keys, walking, the computer opponent, strikes and damage, the
 * score timer, the round end, drawing, the saved standing and achievements. Every test shares the
 * one canvas that Phone starts, and each passes time by calling the duel's update directly, so
 * results do not depend on the paused loop thread. Helpers read the achievement store and image
 * pixels.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * One test a job of the game, each through the running MIDlet.
 */
public class JobsTest 
{
    @Test
    public void startShowsTheMenuThatStartsEachMode() throws Exception 
    {
        GameCanvas game = Phone.start();
        game.screens.open(3);
        Fighter player = game.getLeague().getPlayer();
        List menu = (List) Phone.shown();
        assertEquals(3, game.getMode());
        // The title joins name, stance label and coins with " - " and appends text 163, expected
        // here to read "coins".
        assertEquals("Serg - " + player.getStanceLabel() + " - " + player.getCoins() + " coins", menu.getTitle());
        int[] modes = new int[]{ 6, 7, 10 };
        for (int item = 0; item < 3; item++) 
        {
            // Each pick must set its mode from the menu order and put the canvas back on the
            // display.
            Phone.duel(item);
            assertEquals(modes[item], game.getMode());
            assertSame(game, Phone.shown());
        }
    }
    
    @Test
    public void setupPlacesBothAndPracticeHidesTheCounts() throws Exception 
    {
        Duel duel = Phone.duel(2);
        Fighter a = duel.getPlayerA();
        Fighter b = duel.getPlayerB();
        // The duel's first side must be the league's own player object.
        assertSame(Phone.start().getLeague().getPlayer(), a);
        assertEquals(128, a.getX());
        assertEquals(190, b.getX());
        assertEquals(124, b.getY());
        assertTrue(b.isFlipped());
        // After one update in practice, the score timer is expected to stay at 0.
        duel.update(1);
        assertEquals(0, a.getScoreTimer());
        // A tournament must give an unflipped opponent, unlike practice above.
        assertFalse(Phone.duel(0).getPlayerB().isFlipped());
    }
    
    @Test
    public void keysWalkGuardStrikeAndOpenTheMenu() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(0);
        Fighter a = duel.getPlayerA();
        // Keys 4 and 6 are expected to walk left in pose 4 and right in pose 0, key 0 to stop, and
        // keys 2 and 8 to start and end a guard.
        game.keyPressed(Canvas.KEY_NUM4);
        assertTrue(a.isWalking() && a.getPose() == 4);
        game.keyPressed(Canvas.KEY_NUM6);
        assertTrue(a.isWalking() && a.getPose() == 0);
        game.keyPressed(Canvas.KEY_NUM0);
        assertFalse(a.isWalking());
        game.keyPressed(Canvas.KEY_NUM2);
        assertTrue(a.isGuarding());
        game.keyPressed(Canvas.KEY_NUM8);
        assertFalse(a.isGuarding());
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(0, a.getPose());
        // The first 5 must leave pose 0; after a second has passed, 5 is expected to strike in
        // pose 2.
        Phone.pass(duel, 1000);
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(2, a.getPose());
        // the recovery lockout ignores every key but -6
        game.keyPressed(Canvas.KEY_NUM4);
        assertFalse(a.isWalking());
        // Key -6 must end the duel and show the menu list.
        game.keyPressed(-6);
        assertEquals(3, game.getMode());
        assertTrue(Phone.shown() instanceof List);
    }
    
    @Test
    public void walkingKeepsSpeedAndStopsTwentyEightPixelsShort() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(2);
        Fighter a = duel.getPlayerA();
        Fighter b = duel.getPlayerB();
        b.setActive(false);
        game.keyPressed(Canvas.KEY_NUM4);
        // Walking left from 128 for 500 ms is expected to reach 113, which is 30 pixels a second.
        Phone.pass(duel, 500);
        assertEquals(113, a.getX());
        game.keyPressed(Canvas.KEY_NUM6);
        Phone.pass(duel, 5000);
        // Walking right for 5 seconds must stop 28 pixels short of the idle opponent.
        assertEquals(28, b.getX() - a.getX());
    }
    
    @Test
    public void computerOpponentComesForThePlayer() throws Exception 
    {
        Duel duel = Phone.duel(2);
        Fighter b = duel.getPlayerB();
        // Updates in 20 ms steps until the opponent moves off 190 or 5 seconds pass.
        for (int time = 0; time < 5000 && b.getX() >= 190; time += 20) 
            duel.update(20);
        assertTrue(b.getX() < 190);
        assertTrue(b.getX() - duel.getPlayerA().getX() >= 28);
    }
    
    @Test
    public void strikeLandsAfterTheWindUpAndAHitVibrates() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(2);
        Fighter a = duel.getPlayerA();
        Fighter b = duel.getPlayerB();
        b.setActive(false);
        // Puts the player 30 pixels from the opponent at 190.
        a.setPosition(160, 124);
        Phone.pass(duel, 2100);
        game.keyPressed(Canvas.KEY_NUM5);
        // 400 ms after the key the strike has not landed; by 600 ms it must have.
        Phone.pass(duel, 400);
        assertEquals(1000, b.getHealth());
        Phone.pass(duel, 200);
        // 60 plus 12 to 15, or a dodge
        assertTrue(b.getHealth() == 1000 || Phone.within(b.getHealth(), 925, 928));
        
        final int[] vibrations = new int[1];
        // Keeps the real device so the proxy can forward every call to it and the finally block
        // can restore it.
        final Device phone = DeviceFactory.getDevice();
        Field device = DeviceFactory.class.getDeclaredField("device");
        device.setAccessible(true);
        // Swaps into DeviceFactory's private static field a proxy that adds up the durations
        // passed to vibrate.
        device.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{ Device.class }, new InvocationHandler() 
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable 
            {
                if (method.getName().equals("vibrate")) 
                    vibrations[0] += ((Integer) args[0]).intValue();
                return method.invoke(phone, args);
            }
        }));
        try 
        {
            a.takeDamage(40);
        } 
        finally 
        {
            // Restoring in finally keeps later tests on the real device even if takeDamage throws.
            device.set(null, phone);
        }
        // A 40-point hit must vibrate for 100 in total.
        assertEquals(100, vibrations[0]);
        // Repeated hits must end at health 0, never below it.
        while (!a.isDead()) 
            a.takeDamage(5000);
        assertEquals(0, a.getHealth());
    }
    
    @Test
    public void scoreTimerExpiryTakesOneAndTheSideAtZeroLoses() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(0);
        Fighter a = duel.getPlayerA();
        Fighter b = duel.getPlayerB();
        b.setActive(false);
        duel.update(1);
        // The first update starts the timer; passing exactly its remaining time must take the
        // count from 10 to 9 and restart the timer.
        duel.update(a.getScoreTimer());
        assertEquals(9, a.getScore().getCount());
        duel.update(1);
        assertTrue(a.getScoreTimer() > 0);
        // Empties the opponent's count so that the side at 0 loses; after ROUND_DURATION, text 39
        // must be showing.
        b.getScore().addCount(-b.getScore().getCount());
        duel.update(1);
        duel.update(Duel.ROUND_DURATION);
        assertEquals(39, game.getMessages().current());
    }
    
    @Test
    public void roundEndShowsEachMessageThenTheMenu() throws Exception 
    {
        GameCanvas game = Phone.start();
        game.screens.open(3);
        Actor scene = new Actor();
        game.getStage().setActor(scene);
        // Creating the store first lets the delete succeed, so no achievements are left from
        // earlier tests.
        RecordStore.openRecordStore("achievements", true).closeRecordStore();
        RecordStore.deleteRecordStore("achievements");
        Duel duel = Phone.duel(1);
        Fighter b = duel.getPlayerB();
        int coins = game.getLeague().getPlayer().getCoins();
        while (!b.isDead()) 
            b.takeDamage(5000);
        duel.update(1);
        // The round end is expected to wait ROUND_DURATION: 20 ms short of it the mode stays 7,
        // and the last 20 ms step switches it to 8.
        Phone.pass(duel, Duel.ROUND_DURATION - 20);
        assertEquals(7, game.getMode());
        duel.update(20);
        assertEquals(8, game.getMode());
        assertEquals(40, game.getMessages().current());
        // The challenge win must add the 100-coin prize, keep the stage's actor and unlock
        // achievement 11 exactly once.
        assertEquals(coins + 100, game.getLeague().getPlayer().getCoins());
        assertSame(scene, game.getStage().getActor());
        assertEquals(1, unlocked(11));
        // Dismissing the only message empties the queue, which reopens the menu.
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(3, game.getMode());
        assertTrue(Phone.shown() instanceof List);
    }
    
    @Test
    public void screenDrawsBarsFightersCountsAndLabels() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(0);
        while (!duel.getPlayerB().isDead()) 
            duel.getPlayerB().takeDamage(5000);
        duel.update(1);
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        // Paints one frame into an off-screen image so that single pixels can be read back.
        game.paint(screen.getGraphics());
        assertEquals(0x68B8, pixel(screen, 61, 9));
        assertEquals(0xFF0000, pixel(screen, 67, 9));
        assertEquals(0xE8B070, pixel(screen, 64, 124));
        assertEquals(0xF0C020, pixel(screen, 8, 145));
        // Needs only one white pixel in each 34 by 10 area, so the labels may shift within it.
        assertTrue(white(screen, 28, 15, 34) && white(screen, 66, 15, 34));
        // the round-end box
        assertEquals(0x202040, pixel(screen, 30, 70));
    }
    
    @Test
    public void standingIsSavedAndReadOnTheNextStart() throws Exception 
    {
        League league = Phone.start().getLeague();
        Fighter player = league.getPlayer();
        player.setStance(2);
        // Two wins from stance 2 must stop at 3; coins start at 33000 so that the prize gives
        // 33100 in the reloaded state.
        player.setCoins(33000);
        league.onTournamentWon();
        league.onTournamentWon();
        assertEquals(3, player.getStance());
        league.onChallengeWon();
        // A new League has no cached player, so it reads the saved record.
        Fighter next = new League().getPlayer();
        assertEquals(3, next.getStance());
        assertEquals(33100, next.getCoins());
        // Four losses from 3 must stop at 0.
        for (int loss = 0; loss < 4; loss++) 
            league.onMatchLost();
        assertEquals(0, new League().getPlayer().getStance());
        byte[] state = new byte[player.getStateSize()];
        player.setCoins(300);
        player.writeState(state, 0);
        // 300 is 0x012C and appears as 0x2C, 0x01, 0, 0, low byte first, after a leading 0 byte.
        assertArrayEquals(new byte[]{ 0, 0x2C, 0x01, 0, 0 }, state);
    }
    
    @Test
    public void achievementIsRecordedOnce() throws Exception 
    {
        Phone.start().getAchievements().unlock(11);
        // A second Achievements object must find the record the first one wrote and add none.
        new Achievements().unlock(11);
        assertEquals(1, unlocked(11));
    }
    
    private static int unlocked(int id) throws Exception 
    {
        // Opens without create, so it throws if the store was never made.
        RecordStore store = RecordStore.openRecordStore("achievements", false);
        int count = 0;
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) 
        {
            // Counts every match instead of stopping, so a duplicate shows as a count above 1.
            if (records.nextRecord()[0] == id) 
                count++;
        }
        store.closeRecordStore();
        return count;
    }
    
    private static int pixel(Image image, int x, int y) 
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
    
    private static boolean white(Image image, int x, int y, int width) 
    {
        for (int column = x; column < x + width; column++) 
        {
            // Scans rows y to y + 9 of each column.
            for (int row = y; row < y + 10; row++) 
            {
                if (pixel(image, column, row) == 0xFFFFFF) 
                    return true;
            }
        }
        return false;
    }
}
