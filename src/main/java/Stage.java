/**
 * Keeps its actor in view: the 128-pixel screen is centred on it as far as the arena reaches.
 */
public class Stage 
{
    private Actor actor;
    private Arena arena;
    
    public Stage(Arena arena) 
    {
        this.arena = arena;
    }
    
    public Actor getActor() 
    {
        return actor;
    }
    
    public void setActor(Actor actor) 
    {
        this.actor = actor;
    }
    
    public void update(long elapsed) 
    {
        if (actor == null) 
            return;
        Actor.originX = Math.min(0, Math.max(128 - arena.getWidth(), 64 - actor.getX()));
    }
}
