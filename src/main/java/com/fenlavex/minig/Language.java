/*
 * Picks one set of user-facing prompts and pet-status notification texts from a locale code and
 * keeps them in package-private fields for the rest of the package to read. The constructor
 * chooses exactly one branch by substring match, so every field is assigned once, and anything
 * that matches no code gets the English texts.
 */
package com.fenlavex.minig;

public class Language {
    /**
     * All nine fields are assigned in every branch, so none is left null once the constructor
     * returns; the notif_ fields are suffixes and the others are complete prompts.
     */
    String rate_game, like_fb, name_pet, exit, notif_hunger, notif_energy, notif_fun,
        notif_health, enable_sound;

    /**
     * The code is tested with String.contains, so a null argument throws NullPointerException,
     * while an empty or unrecognised string reaches the final else and gets English.
     */
    public Language(String l){
        // The checks run in this order and stop at the first hit, so a code containing more than
        // one of the tested substrings takes the earliest branch; for example, a value containing
        // both "pt" and "es" gets the texts of this first branch.
        if (l.contains("pt")){
            rate_game = "Gostaria de classificar este jogo? Significaria muito para n\u00c3\u00b3s, que o desenvolveu!";
            like_fb = "Como a nossa p\u00c3\u00a1gina no Facebook e voc\u00c3\u00aa receber\u00c3\u00a1 300 moedas!";
            name_pet = "O que voc\u00c3\u00aa gostaria de chamar seu animal de estima\u00c3\u00a7\u00c3\u00a3o? (M\u00c3\u00a1ximo de 10 caracteres)";
            exit = "Gostaria de sair do jogo? Todo o progresso ser\u00c3\u00a1 salvo";
            // Like the other notif_ values, this is appended after a pet's name rather than shown
            // alone.
            notif_hunger = " est\u00c3\u00a1 com fome!";
            notif_energy = " est\u00c3\u00a1 com sono!";
            notif_fun = " est\u00c3\u00a1 entediado!";
            notif_health = " est\u00c3\u00a1 doente!";
            enable_sound = "O som \u00c3\u00a9 desativado. Gostaria de ativar o som?";

        }
        else if (l.contains("es")){
            rate_game = "\u00c2\u00bfDesea puntuar este juego? Significar\u00c3\u00ada mucho para nosotros que lo desarroll\u00c3\u00b3?";
            like_fb = "Al igual que nuestra p\u00c3\u00a1gina de Facebook y recibir\u00c3\u00a1 300 monedas!";
            name_pet = "\u00c2\u00bfQu\u00c3\u00a9 le gustar\u00c3\u00ada llamar a su mascota? (M\u00c3\u00a1x. 10 caracteres)";
            exit = "\u00c2\u00bfQuieres salir del juego? Se guardar\u00c3\u00a1n todos los avances";
            notif_hunger = "\u00c2\u00a0tiene hambre!";
            notif_energy = "\u00c2\u00a0es so\u00c3\u00b1oliento!";
            notif_fun = " se aburre!";
            notif_health = "\u00c2\u00a0est\u00c3\u00a1 enfermo!";
            enable_sound = "El sonido se desactiva. \u00c2\u00bfLe gustar\u00c3\u00ada que el sonido?";
        }
        else if (l.contains("ru")){
            rate_game = "\u00d0\u017e\u00d1\u2020\u00d0\u00b5\u00d0\u00bd\u00d0\u00b8\u00d1\u201a\u00d1\u0152 \u00d0\u00b8\u00d0\u00b3\u00d1\u20ac\u00d1\u0192? \u00d0\u2019\u00d0\u00b0\u00d1\u02c6\u00d0\u00b0 \u00d0\u00be\u00d1\u2020\u00d0\u00b5\u00d0\u00bd\u00d0\u00ba\u00d0\u00b0 \u00d0\u00be\u00d1\u2021\u00d0\u00b5\u00d0\u00bd\u00d1\u0152 \u00d0\u00b2\u00d0\u00b0\u00d0\u00b6\u00d0\u00bd\u00d0\u00b0 \u00d0\u00b4\u00d0\u00bb\u00d1\ufffd \u00d0\u00bd\u00d0\u00b0\u00d1\ufffd!";
            like_fb = "\u00d0\u0161\u00d0\u00b0\u00d0\u00ba \u00d0\u00bc\u00d0\u00b5\u00d0\u00bd\u00d0\u00b5\u00d0\u00b4\u00d0\u00b6\u00d0\u00b5\u00d1\u20ac\u00d0\u00be\u00d0\u00b2 \u00d0\u00b2 \u00d0\u00b8\u00d0\u00b3\u00d1\u20ac\u00d1\u0192 \u00d0\u00b8 \u00d0\u00b2\u00d1\u2039 \u00d0\u00bf\u00d0\u00be\u00d0\u00bb\u00d1\u0192\u00d1\u2021\u00d0\u00b8\u00d1\u201a\u00d0\u00b5 300 \u00d0\u00bc\u00d0\u00be\u00d0\u00bd\u00d0\u00b5\u00d1\u201a!";
            name_pet = "\u00d0\u0161\u00d0\u00b0\u00d0\u00ba \u00d0\u00b1\u00d1\u2039 \u00d1\u201a\u00d1\u2039 \u00d1\u2026\u00d0\u00be\u00d1\u201a\u00d0\u00b5\u00d0\u00bb \u00d0\u00bd\u00d0\u00b0\u00d0\u00b7\u00d0\u00b2\u00d0\u00b0\u00d1\u201a\u00d1\u0152 \u00d1\ufffd\u00d0\u00b2\u00d0\u00be\u00d0\u00b5\u00d0\u00b3\u00d0\u00be \u00d0\u00bf\u00d0\u00b8\u00d1\u201a\u00d0\u00be\u00d0\u00bc\u00d1\u2020\u00d0\u00b0? (\u00d0\u00bc\u00d0\u00b0\u00d0\u00ba\u00d1\ufffd\u00d0\u00b8\u00d0\u00bc\u00d1\u0192\u00d0\u00bc 10 \u00d0\u00b1\u00d1\u0192\u00d0\u00ba\u00d0\u00b2)";
            exit = "\u00d0\u2019\u00d1\u2039\u00d0\u00b9\u00d1\u201a\u00d0\u00b8 \u00d0\u00b8\u00d0\u00b7 \u00d0\u00b8\u00d0\u00b3\u00d1\u20ac\u00d1\u2039? \u00d0\u0178\u00d1\u20ac\u00d0\u00be\u00d0\u00b3\u00d1\u20ac\u00d0\u00b5\u00d1\ufffd\u00d1\ufffd \u00d0\u00b1\u00d1\u0192\u00d0\u00b4\u00d0\u00b5\u00d1\u201a \u00d1\ufffd\u00d0\u00be\u00d1\u2026\u00d1\u20ac\u00d0\u00b0\u00d0\u00bd\u00d0\u00b5\u00d0\u00bd.";
            notif_hunger = " \u00d0\u201c\u00d0\u00be\u00d0\u00bb\u00d0\u00be\u00d0\u00b4\u00d0\u00bd\u00d1\u2039\u00d0\u00b9!";
            notif_energy = " \u00d0\u00a1\u00d0\u00be\u00d0\u00bd\u00d0\u00bd\u00d1\u2039\u00d0\u00b9!";
            notif_fun = " \u00d0\u2014\u00d0\u00b0\u00d1\ufffd\u00d0\u00ba\u00d1\u0192\u00d1\u2021\u00d0\u00b0\u00d0\u00bb!";
            notif_health = " \u00d0\u2018\u00d0\u00be\u00d0\u00bb\u00d0\u00b5\u00d0\u00bd!";
            enable_sound = "\u00d0\u2014\u00d0\u00b2\u00d1\u0192\u00d0\u00ba \u00d0\u00b2\u00d1\u2039\u00d0\u00ba\u00d0\u00bb\u00d1\u017d\u00d1\u2021\u00d0\u00b5\u00d0\u00bd. \u00d0\u2019\u00d0\u00ba\u00d0\u00bb\u00d1\u017d\u00d1\u2021\u00d0\u00b8\u00d1\u201a\u00d1\u0152 \u00d0\u00b7\u00d0\u00b2\u00d1\u0192\u00d0\u00ba?";
        }
        else if (l.contains("pl")){
            rate_game = "Chcesz oceni\u00c4\u2021 t\u00c4\u2122 gr\u00c4\u2122? Oznacza\u00c5\u201aoby to du\u00c5\u00bco dla nas, kt\u00c3\u00b3rzy rozwini\u00c4\u2122tych to!";
            like_fb = "Jak naszej stronie na Facebooku, a otrzymasz 300 monet!";
            name_pet = "Co chcesz zadzwoni\u00c4\u2021 zwierzaka? (Maks. 10 znak\u00c3\u00b3w)";
            exit = "Czy chcesz wyj\u00c5\u203a\u00c4\u2021 z gry? Wszystkie post\u00c4\u2122py b\u00c4\u2122d\u00c4\u2026 zapisywane";
            notif_hunger = " jest g\u00c5\u201aodny!";
            notif_energy = "\u00c2\u00a0jest Sleepy!";
            notif_fun = " nudzi!";
            notif_health = "\u00c2\u00a0jest chory!";
            enable_sound = "D\u00c5\u00bawi\u00c4\u2122k jest wy\u00c5\u201a\u00c4\u2026czony. Chcesz w\u00c5\u201a\u00c4\u2026czy\u00c4\u2021 d\u00c5\u00bawi\u00c4\u2122k?";
        }
        else {
            // Fallback set for any locale that none of the substring checks matched.
            rate_game = "Would you like to rate this game? It would mean alot to us who developed it!";
            like_fb = "Like our Facebook page and you will receieve 300 Coins!";
            name_pet = "What would you like to call your pet? (Max 10 chars)";
            exit = "Would you like to exit the game? All progress will be saved";
            // The leading space separates the suffix from the name it follows, so a pet named Rex
            // gives "Rex is Hungry!".
            notif_hunger = " is Hungry!";
            notif_energy = " is Sleepy!";
            notif_fun = " is Bored!";
            notif_health = " is ill!";
            enable_sound = "Sound is disabled. Would you like to enable the sound?";
        }
    }
}
