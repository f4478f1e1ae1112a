package dev.belravia.core;

/** Tracks a held press across sparse pulses; a gap of more than 10 ticks restarts the hold. */
public final class GiveUpHold {
    public static final int REQUIRED_TICKS=60; private int started=-1,last=-1;
    public boolean pulse(int tick,boolean held,boolean eligible){if(!held||!eligible){reset();return false;}
        // The hold restarts on the first pulse, when the tick goes backwards, or after a gap over
        // 10. Pulses every 10 ticks from 0 complete at tick 60.
        if(started<0||tick<last||tick-last>10)started=tick; last=tick; return tick-started>=REQUIRED_TICKS;}
    public void reset(){started=last=-1;}
}
