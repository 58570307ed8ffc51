/*
 * Drives duels obtained from Phone, advancing time with update or Phone.pass and pressing keys on
 * the canvas from Phone.start, then reads score timers, health, message ids and saved state. A
 * test that presses keys or reads messages calls Phone.start before building its duel.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/**
 * The rules the jobs rest on, where Dice decides asserting what holds for every outcome.
 */
public class RulesTest 
{
    @Test
    public void handicapIsCappedAtOneHundredTwentyForBothSides() throws Exception 
    {
        // 30 against 10 is a ratio of 300, capped at 120 of the base range 5000 to 10000
        Duel duel = Phone.duel(0);
        Fighter a = duel.getPlayerA();
        Fighter b = duel.getPlayerB();
        a.getScore().addCount(20);
        duel.update(1);
        assertTrue(Phone.within(a.getScoreTimer(), 6000, 12000));
        // B's range is the base divided by 1.2: 5000/1.2 truncates to 4166 and 10000/1.2 to 8333.
        assertTrue(Phone.within(b.getScoreTimer(), 4166, 8333));
        a.setScoreTimer(0);
        b.setScoreTimer(0);
        // Moving the 20-point lead from A to B checks that the cap and the shrunk range swap
        // sides.
        a.getScore().addCount(-20);
        b.getScore().addCount(20);
        duel.update(1);
        assertTrue(Phone.within(a.getScoreTimer(), 4166, 8333));
        assertTrue(Phone.within(b.getScoreTimer(), 6000, 12000));
    }
    
    @Test
    public void defeatMessagesFollowTheModeAndALosesFirstWhenBothAreOut() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(0);
        duel.getPlayerA().getScore().addCount(-10);
        duel.getPlayerB().getScore().addCount(-10);
        duel.update(1);
        // Both scores are cut before the round runs out, so each side is out.
        duel.update(Duel.ROUND_DURATION);
        assertEquals(6, game.getMessages().current());
        // Pressing 5 moves on to the next message.
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(49, game.getMessages().current());
        duel = Phone.duel(2);
        while (!duel.getPlayerA().isDead()) 
            duel.getPlayerA().takeDamage(5000);
        duel.update(1);
        duel.update(Duel.ROUND_DURATION);
        assertEquals(3, game.getMessages().current());
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(73, game.getMessages().current());
    }
    
    @Test
    public void guardHalvesAStrikeAndOpensTheCounter() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(2);
        Fighter a = duel.getPlayerA();
        Fighter b = duel.getPlayerB();
        b.setActive(false);
        a.setPosition(162, 124);
        b.setGuard(true);
        Phone.pass(duel, 1000);
        game.keyPressed(Canvas.KEY_NUM5);
        Phone.pass(duel, 600);
        // 40 halved to 20, plus 4 to 5, or a dodge
        assertTrue(b.getHealth() == 1000 || Phone.within(b.getHealth(), 975, 976));
        
        // a counter within 600 of a hit taken on guard: 20 at once, 100 with the guard up 200 to 600
        int[] guardTimes = new int[]{ 0, 300 };
        int[] damages = new int[]{ 20, 100 };
        for (int index = 0; index < 2; index++) 
        {
            b.startRound(duel);
            a.startRound(duel);
            b.setGuard(true);
            // The loop ends at the first hit that is not dodged, so the guard has just taken a
            // hit.
            while (b.getHealth() == 1000) 
                b.takeDamage(40);
            Phone.pass(duel, guardTimes[index]);
            b.powerStrike();
            Phone.pass(duel, 600);
            int damage = 1000 - a.getHealth();
            // Zero allows a dodge; otherwise the range is 6/5 to 5/4 of the base, 24 to 25 for 20
            // and 120 to 125 for 100.
            assertTrue(damage == 0 || Phone.within(damage, damages[index] * 6 / 5, damages[index] * 5 / 4));
        }
    }
    
    @Test
    public void strikeOutOfRangeIsLost() throws Exception 
    {
        GameCanvas game = Phone.start();
        Duel duel = Phone.duel(2);
        Fighter a = duel.getPlayerA();
        Fighter b = duel.getPlayerB();
        b.setActive(false);
        Phone.pass(duel, 1000);
        game.keyPressed(Canvas.KEY_NUM5);
        Phone.pass(duel, 600);
        // A reaches the striking spot used by the guard test only after the strike has started,
        // and B keeps all 1000 health.
        a.setPosition(162, 124);
        Phone.pass(duel, 600);
        assertEquals(1000, b.getHealth());
    }
    
    @Test
    public void stateIsReadBackWithHighBytes() throws Exception 
    {
        Phone.start();
        Fighter fighter = new Fighter();
        fighter.setStance(3);
        fighter.setCoins(0x80C8E8);
        // Writing at offset 1 into a buffer one byte longer checks that writeState and readState
        // honour the offset rather than starting at 0.
        byte[] state = new byte[fighter.getStateSize() + 1];
        fighter.writeState(state, 1);
        Fighter read = new Fighter();
        read.readState(state, 1);
        assertEquals(3, read.getStance());
        // Each byte of the coin value has its top bit set, so reading the bytes back as signed
        // values would change it.
        assertEquals(0x80C8E8, read.getCoins());
    }
}
