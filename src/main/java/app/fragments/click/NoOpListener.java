package app.fragments.click;

public final class NoOpListener implements c.e.a.c.a0.e_2.b_2 {
   /**
    * Stateless, so one shared instance serves every use.
    */
   public static final NoOpListener INSTANCE = new NoOpListener();
}
