/*
 * Runs one bout between the league's player and opponent. setup places both fighters, makes the
 * player the stage actor and remembers the previous actor. Each frame, update advances the arena,
 * stage and fighters and decides the result. While scores are shown, each fighter's score count
 * ticks down on a timer that update re-arms, and reaching a zero count loses the bout just as zero
 * health does. Once a result is decided, a three-second end timer runs; then onVictory or onDefeat
 * restores the remembered actor, switches the game mode to 8 and shows messages. render draws the
 * HUD and the result banner, and renderFighters draws the fighters with their stance labels.
 */
import javax.microedition.lcdui.Graphics;

public class Duel 
{
    public static final int ROUND_DURATION = 3000;
    private static final int MAX_HANDICAP_PCT = 120;
    
    private GameCanvas game;
    private Fighter playerA;
    private Fighter playerB;
    private Actor menuScene;
    private int roundEndTimer;
    private boolean playerWon;
    private boolean showScores;
    /**
     * Defaults only; setup overwrites both from the larger starting score count.
     */
    private int minScoreInterval = 2500;
    private int maxScoreInterval = 3500;
    
    public Duel(GameCanvas game) 
    {
        this.game = game;
    }
    
    public void setup() 
    {
        roundEndTimer = 0;
        Stage stage = game.getStage();
        // The current stage actor is kept so returnToMenu can restore it once the bout ends.
        menuScene = stage.getActor();
        playerA = game.getLeague().getPlayer();
        playerA.setArena(game.getArena());
        playerA.setImageData(null);
        playerA.setPosition(128, 124);
        playerA.stop();
        stage.setActor(playerA);
        playerB = game.getLeague().getOpponent();
        playerB.setArena(game.getArena());
        playerB.setImageData(null);
        playerB.setPosition(190, 124);
        playerB.stop();
        // In mode 10, scores are hidden and the opponent is flipped; onDefeat and the stance label
        // both read that flip.
        if (game.getMode() == 10) 
        {
            showScores = false;
            playerB.setFlipped(true);
        } 
        else 
        {
            showScores = true;
        }
        // startRound finds each fighter's opponent through getPlayerA and getPlayerB, so both
        // fields must be assigned before these calls.
        playerB.startRound(this);
        playerA.startRound(this);
        
        int max = Math.max(
            playerA.getScore().getCount(), 
            playerB.getScore().getCount()
        );
        // The intervals shrink as counts grow. With a larger count of 20, ticks come every 2500 to
        // 5000 ms, before the handicap scaling in update.
        minScoreInterval = 50000 / max;
        maxScoreInterval = 100000 / max;
    }
    
    public void update(long elapsed) 
    {
        game.getArena().update(elapsed);
        game.getStage().update(elapsed);
        playerA.update(elapsed);
        playerB.update(elapsed);
        
        if (roundEndTimer > 0) 
        {
            // While the end timer runs, no score timer or win checks happen.
            roundEndTimer -= elapsed;
            if (roundEndTimer <= 0) 
            {
                // playerWon was fixed when the round was decided, so the banner drawn by render
                // matches the outcome acted on here.
                if (playerWon) 
                    onVictory();
                else 
                    onDefeat();
            }
        } 
        else 
        {
            int hitsA = playerA.getScore().getCount();
            int hitsB = playerB.getScore().getCount();
            
            // the side with the larger count waits longer, capped at 120%
            if (showScores && playerA.getScoreTimer() <= 0 && hitsA > 0 && hitsB > 0) 
            {
                if (hitsA > hitsB) 
                {
                    // Worked case: hitsA 12 and hitsB 10 give a ratio of 120, so A waits 1.2 times
                    // the base range. Through the mirrored branch below, B waits the base range
                    // times 100/120. Equal counts give a ratio of 100, which leaves the base range
                    // for both.
                    int ratio = hitsA * 100 / hitsB;
                    if (ratio > MAX_HANDICAP_PCT) ratio = MAX_HANDICAP_PCT;
                    playerA.setScoreTimer(Dice.between(minScoreInterval * ratio / 100, maxScoreInterval * ratio / 100));
                } 
                else 
                {
                    int ratio = hitsB * 100 / hitsA;
                    if (ratio > MAX_HANDICAP_PCT) ratio = MAX_HANDICAP_PCT;
                    playerA.setScoreTimer(Dice.between(minScoreInterval * 100 / ratio, maxScoreInterval * 100 / ratio));
                }
            }
            
            // The same rule from B's side. The dividing branch always receives a ratio between 100
            // and 120, because the larger count is the numerator before the cap.
            if (showScores && playerB.getScoreTimer() <= 0 && hitsA > 0 && hitsB > 0) 
            {
                if (hitsB > hitsA) 
                {
                    int ratio = hitsB * 100 / hitsA;
                    if (ratio > MAX_HANDICAP_PCT) ratio = MAX_HANDICAP_PCT;
                    playerB.setScoreTimer(Dice.between(minScoreInterval * ratio / 100, maxScoreInterval * ratio / 100));
                } 
                else 
                {
                    int ratio = hitsA * 100 / hitsB;
                    if (ratio > MAX_HANDICAP_PCT) ratio = MAX_HANDICAP_PCT;
                    playerB.setScoreTimer(Dice.between(minScoreInterval * 100 / ratio, maxScoreInterval * 100 / ratio));
                }
            }
            
            // A keeps the bout while alive and, when scores are shown, while still holding a
            // count. In the inner test, && binds tighter than ||, so B loses by death or, with
            // scores shown, by a zero count.
            if (!playerA.isDead() && (playerA.getScore().getCount() != 0 || !showScores)) 
            {
                if (playerB.isDead() || playerB.getScore().getCount() == 0 && showScores) 
                {
                    playerWon = true;
                    roundEndTimer = ROUND_DURATION;
                    playerA.win();
                    playerB.lose();
                    // Zeroing the score timers stops further count decrements once the round is
                    // decided.
                    playerA.setScoreTimer(0);
                    playerB.setScoreTimer(0);
                }
            } 
            else 
            {
                // Every other case goes to B, including both fighters failing in the same frame.
                playerWon = false;
                roundEndTimer = ROUND_DURATION;
                playerA.lose();
                playerB.win();
                playerA.setScoreTimer(0);
                playerB.setScoreTimer(0);
            }
        }
    }
    
    public void handleKey(int key) 
    {
        playerA.onKey(key);
    }
    
    public void render(Graphics graphics) 
    {
        game.getArena().render(graphics);
        Painter painter = game.getPainter();
        
        painter.drawFrame(graphics, 22, 0, 84, 45, 0);
        painter.drawImage(graphics, 0, 0, 55, 4);
        painter.drawImage(graphics, 103, 0, 55, 5);
        
        // Both 34-pixel bars get a red background, then the health fill on top. For example, 500
        // of 1000 health draws 17 pixels. A's fill is anchored at x 28 and B's ends at x 100, so
        // each bar empties toward the screen edge.
        graphics.setColor(0xFF0000);
        graphics.fillRect(28, 8, 34, 4);
        graphics.fillRect(66, 8, 34, 4);
        graphics.setColor(0x68B8);
        graphics.fillRect(28, 8, playerA.getHealth() * 34 / playerA.getMaxHealth(), 4);
        graphics.fillRect(100 - playerB.getHealth() * 34 / playerB.getMaxHealth(), 8, playerB.getHealth() * 34 / playerB.getMaxHealth(), 4);
        graphics.setColor(0x2929);
        graphics.drawRoundRect(27, 7, 35, 5, 2, 2);
        graphics.drawRoundRect(65, 7, 35, 5, 2, 2);
        
        painter.drawFrame(graphics, 0, 140, 128, 45, 0);
        
        if (showScores) 
        {
            int hitsA = playerA.getScore().getCount();
            String text = " * " + hitsA;
            // Above four, a single icon plus a " * n" counter replaces the row of icons spaced 11
            // pixels apart.
            if (hitsA > 4) 
            {
                painter.drawImage(graphics, 6, 143, 28, 0);
                painter.drawText(graphics, 15, 146, text);
            } 
            else 
            {
                for (int index = 0; index < hitsA; index++) 
                    painter.drawImage(graphics, 6 + 11 * index, 143, 28, 0);
            }
            
            int hitsB = playerB.getScore().getCount();
            // B's side mirrors A's, starting from x 113, with the counter text right-aligned to
            // end at the icon.
            String rightText = hitsB + " * ";
            int rightWidth = painter.stringWidth(rightText);
            if (hitsB > 4) 
            {
                painter.drawImage(graphics, 113, 143, 28, 0);
                painter.drawText(graphics, 113 - rightWidth, 146, rightText);
            } 
            else 
            {
                for (int index = 0; index < hitsB; index++) 
                    painter.drawImage(graphics, 113 - 11 * index, 143, 28, 0);
            }
        } 
        else 
        {
            // With scores hidden, both sides show an icon and dashes instead of counts.
            String text = " ---";
            painter.drawImage(graphics, 6, 143, 28, 0);
            painter.drawText(graphics, 15, 146, text);
            
            String rightText = "--- ";
            int rightWidth = painter.stringWidth(rightText);
            painter.drawImage(graphics, 113, 143, 28, 0);
            painter.drawText(graphics, 113 - rightWidth, 146, rightText);
        }
        
        // The banner shows only while the end timer runs. It picks its string from the decided
        // result and centres it on a 128-pixel width.
        if (roundEndTimer > 0) 
        {
            painter.drawFrame(graphics, 27, 31, 74, 45, 0);
            String text;
            if (playerWon) 
            {
                text = game.getResources().getStrings().get(155);
            } 
            else 
            {
                text = game.getResources().getStrings().get(156);
            }
            painter.drawText(graphics, (128 - painter.stringWidth(text)) / 2, 37, text);
        }
    }
    
    public void renderFighters(Graphics graphics) 
    {
        playerA.render(graphics);
        playerB.render(graphics);
        // The stance labels sit in the top frame under the bars, B's ending where its bar ends.
        Painter painter = game.getPainter();
        String labelB = playerB.getStanceLabel();
        painter.drawText(graphics, 28, 15, playerA.getStanceLabel());
        painter.drawText(graphics, 100 - painter.stringWidth(labelB), 15, labelB);
    }
    
    public void returnToMenu() 
    {
        game.getStage().setActor(menuScene);
    }
    
    public Fighter getPlayerA() 
    {
        return playerA;
    }
    
    public Fighter getPlayerB() 
    {
        return playerB;
    }
    
    public void onVictory() 
    {
        returnToMenu();
        // The mode is read before being overwritten with 8, because the branches below depend on
        // the mode the bout was played in; mode 7 also unlocks achievement 11.
        int mode = game.getMode();
        game.setMode(8);
        if (mode == 6) 
        {
            game.getMessages().show(39);
            game.getLeague().onTournamentWon();
        } 
        else if (mode == 7) 
        {
            game.getAchievements().unlock(11);
            game.getMessages().show(40);
            game.getLeague().onChallengeWon();
        } 
        else 
        {
            game.getMessages().show(51);
        }
    }
    
    public void onDefeat() 
    {
        returnToMenu();
        int mode = game.getMode();
        game.setMode(8);
        // A flipped opponent takes the same branch as mode 10, even in other modes.
        if (mode == 10 || playerB.isFlipped()) 
        {
            game.getMessages().show(3);
            game.getLeague().onPracticeLost();
        } 
        else 
        {
            game.getMessages().show(6);
            game.getLeague().onMatchLost();
        }
        // A second, mode-specific message follows the first. Modes other than 6, 7 and 10 show
        // only one message.
        if (mode == 6) 
            game.getMessages().show(49);
        else if (mode == 7) 
            game.getMessages().show(50);
        else if (mode == 10) 
            game.getMessages().show(73);
    }
}
