/*
 * Holds a store's id, name and tablet count exactly as given. All three are strings, so code that
 * counts tablets must parse getTablets first.
 */
package com.ht507.sertracenencuestas.classes;

/**
 * One store: its id, its name and how many tablets it has, all as strings.
 */
public class StoreClass {
    private String id;
    private String nombre;
    private String tablets;

    public StoreClass(String id, String nombre, String tablets) {
        this.id = id;
        this.nombre = nombre;
        this.tablets = tablets;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTablets() {
        return tablets;
    }
}
