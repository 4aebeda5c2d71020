import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void firstStartShowsMainMenuWithContentsSelected()
	{
		Device.wipe();
		Device.start();

		assertArrayEquals( new String[] { "Read from beginning", "Contents", "Options", "About" }, AppState.mainMenu.items );
		assertEquals( 1, AppState.mainMenu.getSelectedIndex() );
	}
}
