package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsTheHomeFeed() {
		MainActivity main = start(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.home_program_card_ListView);
		await("home cards", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertTrue(list.getAdapter().getCount() >= 10);
	}
}
