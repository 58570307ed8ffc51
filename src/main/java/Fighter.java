/*
 * A fighter actor driven either by keys through onKey or, when active, by chooseAction on a
 * countdown; both paths feed the same walk, guard and strike methods. A strike only records
 * pendingDamage and resets chargeTime. update later applies that damage to the opponent once
 * charge passes CHARGE_MIN, and the opponent's takeDamage randomises the amount and may arm its
 * counter-strike cooldown. startRound links the two fighters of a Duel, and win or lose sets
 * finished so that the later timers in update stop. writeState and readState pack the stance and
 * coins into five bytes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Fighter extends Actor 
{
    private static final int STATE_STAND = 1;
    private static final int STATE_CROUCH = 2;
    private static final int STATE_WALK = 3;
    private static final int STATE_BLOCK = 4;
    private static final int STATE_HIT = 5;
    private static final int STATE_ATTACK = 6;
    
    private static final int RANGE_MID = 64;
    private static final int TICKS_PER_SECOND = 1000;
 
    public static final int RANGE_NEAR = 36;
    public static final int RANGE_TOUCH = 28;
    public static final int SHORT_DELAY = 600;
    public static final int LONG_DELAY = 600;
    public static final int CHARGE_THRESHOLD = 2000;
    public static final int BUBBLE_OFFSET = 25;
    public static final int CHARGE_MIN = 500;
    public static final int RECOVER_TIME = 490;
    public static final int QUICK_RECOVER_TIME = 640;
    public static final int STANCE_NONE = 0;
    public static final int STATE_ATTACK_ACTIVE = 1;
    public static final int STATE_IDLE = 2;
    public static final int STATE_CHASE = 3;
    
    /**
     * Countdown to the next chooseAction call. It is only counted down while active.
     */
    private int actionTimer;
    private int state;
    /**
     * Damage of a started strike. update applies it once charge passes CHARGE_MIN, then clears it.
     */
    private int pendingDamage;
    private int stance;
    private int pauseTimer;
    private int cooldownTimer;
    /**
     * 0 for Duel's player A and 4 for B, set by startRound. update compares it with the pose to
     * decide when to clamp a step.
     */
    private int side;
    /**
     * Set to 600 when the guard goes up, then counted down; quickStrike reads it.
     */
    private int guardTimer;
    private boolean guarding;
    
    private int health;
    private int maxHealth;
    
    private String bubbleText;
    private int bubbleTimer;
    private int bubbleX;
    private int bubbleY;
    /**
     * Time since the last strike, growing until about 4000. Keys and chooseAction only strike
     * above 980, and powerStrike hits harder past CHARGE_THRESHOLD.
     */
    private int chargeTime;
    
    private int scoreTimer;
    
    private Fighter opponent;
    
    private MessageBox score;
    
    private int coins;
    
    private String name;
    private boolean flipped;
    
    private boolean active;
    private boolean finished;
    
    private static int[] textIds = new int[]{ 70, 71, 72, 73, 74 };
    
    public Fighter() 
    {
        spriteSet = 8;
        setFrame(0);
        spriteId = 18;
        setSpeed(30);
        pauseTimer = 0;
        stop();
        setPose(4);
        guarding = false;
        maxHealth = 1000;
        active = false;
        setName("Serg");
    }
    
    public void update(long elapsed) 
    {
        if (active && actionTimer > 0) 
        {
            actionTimer -= elapsed;
            int distance = Math.abs(getX() - opponent.getX());
            // The AI also re-decides early when a chase reaches strike range, or when the state-4
            // move set by chooseAction's walkRight branch has opened more than RANGE_MID of
            // distance.
            if (actionTimer <= 0 || state == STATE_CHASE && isInRange() || state == 4 && distance > RANGE_MID) 
                chooseAction();
        }
        super.update(elapsed);
        // The AI countdown above runs before this check, so once the round ends only the timers
        // below stop.
        if (finished) 
            return;
        
        if (scoreTimer > 0) 
        {
            scoreTimer -= elapsed;
            // Each expiry takes one from the score; Duel re-arms scoreTimer while both
            // counts are positive.
            if (scoreTimer <= 0) 
                score.addCount(-1);
        }
        if (cooldownTimer > 0) 
            cooldownTimer -= elapsed;
        if (guardTimer > 0) 
            guardTimer -= elapsed;
        if (bubbleTimer > 0) 
            bubbleTimer -= elapsed;
        
        if (chargeTime < 4000) 
        {
            chargeTime += elapsed;
            // a pending strike lands once the wind-up has passed
            if (chargeTime > CHARGE_MIN && pendingDamage > 0) 
            {
                // Out of range, the strike is lost, because pendingDamage is cleared either way. A
                // guarding opponent takes half.
                if (isInRange()) 
                {
                    if (opponent.isGuarding()) 
                        opponent.takeDamage(pendingDamage / 2);
                    else 
                        opponent.takeDamage(pendingDamage);
                }
                pendingDamage = 0;
            }
        }
        if (pauseTimer > 0) 
        {
            pauseTimer -= elapsed;
            if (pauseTimer <= 0) 
                resetToIdle();
        }
        
        if (isWalking()) 
        {
            // Step and gap are both scaled by 1000. Speed 30 over 50 ms gives a step of 1500, and
            // a distance of 40 allows at most 12000, so the clamp stops the fighter at
            // RANGE_TOUCH.
            int step = (int) (getSpeed() * elapsed * 1000L / TICKS_PER_SECOND);
            // do not walk into the opponent
            if (getPose() == side && !isAdjacent()) 
            {
                int gap = (Math.abs(getX() - opponent.getX()) - RANGE_TOUCH) * 1000;
                if (step > gap) 
                    step = gap;
            }
            moveBy(step);
        }
    }
    
    // computer-controlled fighter: picks the next move from distance and charge
    public void chooseAction() 
    {
        if (isDead()) 
            return;
        
        actionTimer = 100;
        int distance = Math.abs(getX() - opponent.getX());
        int bias = 0;
        // A boosted opponent cuts the chase chance from 80 to 45 percent.
        if (opponent.isBoosted()) 
            bias = -35;
        
        // Branches are tried in order, each gated by a dice roll, so a later branch runs only when
        // the earlier ones fail; the final case idles.
        if (state != STATE_ATTACK_ACTIVE && chargeTime > 980 && isInRange() && Dice.nextInt(100) < 35) 
        {
            powerStrike();
            state = STATE_ATTACK_ACTIVE;
            actionTimer = Dice.between(CHARGE_MIN, LONG_DELAY);
        } 
        else if (!isAdjacent() && Dice.nextInt(100) < 80 + bias) 
        {
            walkLeft();
            actionTimer = Dice.between(400, 700);
            state = STATE_CHASE;
        } 
        else if (chargeTime > 980 && distance < RANGE_MID && Dice.nextInt(100) < 70) 
        {
            walkRight();
            actionTimer = Dice.between(400, 700);
            state = 4;
        } 
        else if (isGuarding() && Dice.nextInt(100) < 40) 
        {
            setGuard(false);
            // QUICK_RECOVER_TIME / 32 is 20 ms, so a guard change is followed almost at once by
            // another decision.
            actionTimer = QUICK_RECOVER_TIME / 32;
            state = 6;
        } 
        else if (!isGuarding() && Dice.nextInt(100) < 60 && distance < 32) 
        {
            setGuard(true);
            actionTimer = QUICK_RECOVER_TIME / 32;
            state = 5;
        } 
        else 
        {
            state = STATE_IDLE;
            actionTimer = 100;
            resetToIdle();
        }
    }
    
    public void onKey(int key) 
    {
        // Key -6 opens screen 3 even during recovery. Every other key is ignored while pauseTimer
        // runs, which also covers the round-end freeze set by win and lose.
        if (key == -6) 
        {
            midlet.getCanvas().screens.open(3);
        } 
        else 
        {
            if (pauseTimer > 0) 
                return;
            if (key == Canvas.KEY_NUM2) 
                setGuard(true);
            else if (key == Canvas.KEY_NUM8) 
                setGuard(false);
            else if (key == Canvas.KEY_NUM4) 
                walkLeft();
            else if (key == Canvas.KEY_NUM6) 
                walkRight();
            else if (key == Canvas.KEY_NUM5) 
            {
                if (chargeTime > 980) 
                    powerStrike();
            } 
            else 
                stop();
        }
    }
    
    public void walkLeft() 
    {
        if (isDead()) return;
        setPose(4);
        walk();
    }
    
    public void walkRight() 
    {
        if (isDead()) return;
        setPose(0);
        walk();
    }
    
    public boolean isValidMove(int dir) 
    {
        return dir == -1 || dir == 1;
    }
    
    public void powerStrike() 
    {
        if (isDead()) return;
        // While cooldownTimer runs, which happens after being hit while guarding, the strike
        // becomes a quick counter instead.
        if (cooldownTimer > 0) 
        {
            chargeTime = 0;
            quickStrike();
        } 
        else 
        {
            if (chargeTime > CHARGE_THRESHOLD) 
                pendingDamage = 60;
            else 
                pendingDamage = 40;
            // Zeroing chargeTime delays the hit: update applies pendingDamage once charge passes
            // 500 ms again, and only if the fighters are still in range.
            chargeTime = 0;
            if (guarding) 
                setGuard(false);
            pauseTimer = RECOVER_TIME;
            setPose(2);
            stop();
        }
    }
    
    // counter strike after blocking; stronger right after raising the guard
    private void quickStrike() 
    {
        // The guard is not dropped here. pendingDamage is 100 only while guardTimer is between 1
        // and 399, that is, more than 200 and under 600 ms after raising the guard; otherwise it
        // is 20.
        pauseTimer = QUICK_RECOVER_TIME;
        setPose(2);
        stop();
        if (guardTimer > 0 && guardTimer < 400) 
            pendingDamage = 100;
        else 
            pendingDamage = 20;
    }
    
    public void setGuard(boolean guard) 
    {
        // Repeating the current state does nothing, so guardTimer only restarts on a real change.
        if (isDead() || guarding == guard) 
            return;
        
        if (guard) 
        {
            // Guarding switches the sprite set and slows walking from 30 to 10.
            spriteSet = 9;
            setSpeed(10);
            guardTimer = 600;
        } 
        else 
        {
            spriteSet = 8;
            setSpeed(30);
            guardTimer = 0;
        }
        guarding = guard;
    }
    
    public void resetToIdle() 
    {
        pauseTimer = 0;
        setPose(0);
        super.stop();
    }
    
    public void startRound(Duel duel) 
    {
        health = getMaxHealth();
        // The opponent and the side value of 0 or 4 are both chosen by identity against Duel's
        // fields.
        if (duel.getPlayerA() == this) 
        {
            opponent = duel.getPlayerB();
            side = 0;
        } 
        else 
        {
            opponent = duel.getPlayerA();
            side = 4;
        }
        resetToIdle();
        bubbleTimer = 0;
        scoreTimer = 0;
        chargeTime = 0;
        setGuard(false);
        // A first countdown of 800 ms holds the AI before its opening move.
        actionTimer = 800;
        pendingDamage = 0;
        finished = false;
    }
    
    public void takeDamage(int amount) 
    {
        // An AI fighter that is not mid-attack re-decides on the next update; a key-driven fighter
        // vibrates the device instead.
        if (active) 
        {
            if (state != STATE_ATTACK_ACTIVE) 
                actionTimer = 1;
        } 
        else 
        {
            getOwner().getDevice().vibrate(100);
        }
        // One hit in ten is dodged: a bubble shows string 75 and no damage is taken.
        if (Dice.nextInt(100) < 10) 
        {
            showBubble(getX(), getY(), midlet.getCanvas().getResources().getStrings().get(75));
            return;
        }
        int low, high;
        if (isBoosted()) 
        {
            // Worked case for amount 40: when boosted, low is 26 and high is 60; otherwise they
            // are 8 and 10. The rolled value is added to amount, so the plain damage is
            // Dice.between(8, 10) plus 40.
            low = amount * 2 / 3;
            high = amount * 3 / 2;
        } 
        else 
        {
            low = amount / 5;
            high = amount / 4;
        }
        int damage;
        if (low != high) 
            damage = Dice.between(low, high) + amount;
        else 
            damage = Dice.nextInt(low) + amount;
        // Taking a hit while guarding arms cooldownTimer, which turns the next powerStrike into
        // quickStrike.
        if (guarding) 
            cooldownTimer = LONG_DELAY;
        health -= damage;
        if (health < 0) 
            health = 0;
        showBubble(getX(), getY(), String.valueOf(damage));
    }
    
    public boolean isInRange() 
    {
        return Math.abs(getX() - opponent.getX()) < RANGE_NEAR;
    }
    
    public boolean isAdjacent() 
    {
        return Math.abs(getX() - opponent.getX()) < RANGE_TOUCH;
    }
    
    public void setName(String name) 
    {
        this.name = name;
    }
    
    public String getName() 
    {
        return name;
    }
    
    public void setStance(int stance) 
    {
        this.stance = stance;
    }
    
    public int getStance() 
    {
        return stance;
    }
    
    public String getStanceLabel() 
    {
        // Without a midlet, the literal "null" is returned. A flipped fighter always shows the
        // fifth label.
        if (midlet == null) 
            return "null";
        if (isFlipped()) 
        {
            return midlet.getCanvas().getResources().getStrings().get(textIds[4]);
        }
        return getStanceText(getStance());
    }
    
    public String getStanceText(int index) 
    {
        switch (index) 
        {
            case STANCE_NONE: 
                return midlet.getCanvas().getResources().getStrings().get(textIds[0]);
            case 1: 
                return midlet.getCanvas().getResources().getStrings().get(textIds[1]);
            case 2: 
                return midlet.getCanvas().getResources().getStrings().get(textIds[2]);
            case 3: 
                return midlet.getCanvas().getResources().getStrings().get(textIds[3]);
        }
        // Stances outside 0 to 3 have no label.
        return "";
    }
    
    public void setFlipped(boolean flipped) 
    {
        this.flipped = flipped;
    }
    
    public boolean isFlipped() 
    {
        return flipped;
    }
    
    public void addCoins(int amount) 
    {
        setCoins(getCoins() + amount);
    }
    
    public void setCoins(int coins) 
    {
        this.coins = coins;
    }
    
    public int getCoins() 
    {
        return coins;
    }
    
    public int getHealth() 
    {
        return health;
    }
    
    public int getMaxHealth() 
    {
        return maxHealth;
    }
    
    public boolean isDead() 
    {
        return health <= 0;
    }
    
    public boolean isGuarding() 
    {
        return guarding;
    }
    
    public void render(Graphics graphics) 
    {
        super.render(graphics);
        if (bubbleTimer > 0) 
        {
            Painter painter = midlet.getCanvas().getPainter();
            int baseX = Actor.originX + bubbleX;
            // The bubble rises 25 pixels over its 600 ms: at timer 600 it sits at bubbleY, and at
            // 0 it is 25 higher. It is centred on bubbleX, above half the sprite height.
            int baseY = Actor.originY + bubbleY - BUBBLE_OFFSET + BUBBLE_OFFSET * bubbleTimer / 600;
            int textWidth = painter.stringWidth(bubbleText);
            int textHeight = painter.stringHeight(bubbleText);
            painter.drawText(graphics, baseX - textWidth / 2, baseY - painter.imageHeight(spriteId) / 2 - 6 - textHeight, bubbleText);
        }
    }
    
    public void win() 
    {
        setGuard(false);
        stop();
        // resetToIdle zeroes pauseTimer, so the round-end timers must be set after it.
        resetToIdle();
        // finished freezes the timers in update.
        pauseTimer = Duel.ROUND_DURATION;
        actionTimer = Duel.ROUND_DURATION;
        finished = true;
    }
    
    public void lose() 
    {
        setGuard(false);
        stop();
        resetToIdle();
        // The same freeze as win; the two methods differ only in name.
        pauseTimer = Duel.ROUND_DURATION;
        actionTimer = Duel.ROUND_DURATION;
        finished = true;
    }
    
    public void setScoreTimer(int scoreTimer) 
    {
        this.scoreTimer = scoreTimer;
    }
    
    public int getScoreTimer() 
    {
        return scoreTimer;
    }
    
    public void setScore(MessageBox score) 
    {
        this.score = score;
    }
    
    public MessageBox getScore() 
    {
        return score;
    }
    
    public boolean isActive() 
    {
        return active;
    }
    
    public void setActive(boolean active) 
    {
        this.active = active;
    }
    
    private void showBubble(int x, int posY, String text) 
    {
        this.bubbleText = text;
        this.bubbleX = x;
        this.bubbleY = posY;
        // 600 ms matches the divisor in render's rise, so the bubble finishes rising exactly as it
        // disappears.
        bubbleTimer = 600;
    }
    
    public int getStateSize() 
    {
        // One stance byte plus four coin bytes, which is the span writeState fills.
        return 5;
    }
    
    // one byte stance, then the coins as four little-endian bytes
    public void writeState(byte[] buf, int offset) 
    {
        buf[offset] = (byte) getStance();
        int remaining = getCoins();
        for (int index = 0; index < 4; index++) 
        {
            // Example: 300 coins writes the bytes 44, 1, 0, 0.
            buf[offset + 1 + index] = (byte) (remaining % 0x100);
            remaining /= 0x100;
        }
    }
    
    public void readState(byte[] buf, int offset) 
    {
        // With the values from Dice.toUnsigned, 44 + 1 * 256 restores the 300 coins written by
        // writeState.
        setStance(Dice.toUnsigned(buf[offset]));
        int value = 0;
        int factor = 1;
        for (int index = 0; index < 4; index++) 
        {
            value += factor * Dice.toUnsigned(buf[offset + 1 + index]);
            factor *= 0x100;
        }
        setCoins(value);
    }
}
