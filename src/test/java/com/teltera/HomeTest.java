package com.teltera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheTabsAndTheServersProducts() {
        MainActivity home = start(MainActivity.class, null);
        String screen = screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Products") && screen.contains("Popular Recipes"));
        assertTrue(screen, screen.contains("Turmeric Powder"));
    }
}
