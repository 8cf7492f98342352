package com.pellerel.bamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pellerel.bamovil.service.PersistenceService;

import org.junit.Test;

import model.User;

public class PersistenceServiceTest extends AppTestCase {

	@Test
	public void layerSwitchesDefaultToShownAndKeepWhatIsSet() {
		assertEquals("S", PersistenceService.pedirValor(PersistenceService.MUESTRA_SUBTE));
		PersistenceService.ponerValor(PersistenceService.MUESTRA_SUBTE, "N");
		assertEquals("N", PersistenceService.pedirValor(PersistenceService.MUESTRA_SUBTE));
		assertEquals("S", PersistenceService.pedirValor(PersistenceService.MUESTRA_BICI));
	}

	@Test
	public void userRoundTripsWithItsNullsAndLogoutForgetsIt() {
		assertFalse(PersistenceService.isLogged());
		User user = new User("Ana", "Pérez", User.FEMALE, "19800131", null, "ana@example.com", "secreto1", null, true);
		user.setValidEmail(true);
		PersistenceService.saveUser(user);

		User stored = PersistenceService.getUser();
		assertEquals("Pérez", stored.getLastName());
		assertEquals("secreto1", stored.getPassword());
		assertNull(stored.getPhoneNumber());
		assertFalse(stored.canReport());
		assertTrue(stored.isValidEmail());
		assertTrue(PersistenceService.isLogged());

		PersistenceService.saveUser(new User());
		assertNull(PersistenceService.getUser().getEmail());
		assertFalse(PersistenceService.isLogged());
	}
}
