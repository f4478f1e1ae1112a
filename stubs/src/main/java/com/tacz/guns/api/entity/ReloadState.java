// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.api.entity;

public class ReloadState {
    public enum StateType {
        NOT_RELOADING, TACTICAL_RELOAD_FEEDING;

        public boolean isReloading() { return this != NOT_RELOADING; }
    }
}
