/*
 * Tests NoS against a fresh Base: successor traversal, the shortened view, positions, parsing of
 * actions and rules, and execution through Moteur with console input and output redirected. nos()
 * registers each node by name so that rules can reach it.
 */
package nos.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import nos.run.ArchiveMemoire;
import nos.run.Memoire;
import nos.run.Moteur;

import org.junit.Test;
import org.w3c.dom.Element;

public class NoSTest {
	/**
	 * JUnit creates a new instance for each test, so nodes never leak between tests.
	 */
	private Base base = new Base();

	private NoS nos(String nom, String actions, String regles) {
		NoS n = new NoS(nom);
		n.setActions(actions);
		n.setRegles(regles);
		n.setBase(base);
		base.getAssocNos().put(nom, n);
		return n;
	}

	/** Exécute l'action avec l'entrée donnée et renvoie ce qu'elle a affiché. */
	private static String console(String entree, Runnable action) {
		// The original streams are saved so that the finally block restores them even when the
		// action fails an assertion.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream sortie = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(entree.getBytes()));
		System.setOut(new PrintStream(sortie, true));
		try {
			action.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return sortie.toString();
	}

	/** Déclenche A avec les faits donnés : V et F affichent leur nom. */
	private String branche(String regles, String... faits) {
		// A has no actions and V and F print their own names, so the output tells which branch the
		// rules chose. Facts come in name, value pairs.
		NoS a = nos("A", "", regles);
		nos("V", "afficher: V", "");
		nos("F", "afficher: F", "");
		Memoire memoire = new Memoire();
		for (int i = 0; i < faits.length; i += 2)
			memoire.put(faits[i], faits[i + 1]);
		return console("", () -> a.declencheAvec(memoire, null, null, Moteur.Contexte.Lancement,
				Moteur.ModeExecutionProc.Execute, "", new ArchiveMemoire()));
	}

	@Test
	public void grapheDesSuivants() {
		NoS a = nos("A", "", ""), b = nos("B", "", ""), c = nos("C", "", ""), d = nos("D", "", "");
		// A new node is expected to start at "200@20".
		assertEquals("200@20", a.getPosition());
		a.addSuivant("B");
		b.addSuivant("C");
		// The cycle A→B→C→A checks that traversal from B lists B first and each node once. The set
		// argument is expected to join the result, and after removing B→C only B remains.
		c.addSuivant("A");
		List<NoS> tous = b.tousLesNoSSuivants();
		assertEquals(b, tous.get(0));
		assertEquals(3, tous.size());
		assertEquals(Set.of(a, b, c), new HashSet<NoS>(tous));
		assertEquals(Set.of(a, b, c, d), c.tousLesNoSSuivants(Set.of(d)));
		b.removeSuivant("C");
		assertEquals(Arrays.asList(b), b.tousLesNoSSuivants());
	}

	@Test
	public void vueRaccourcie() {
		NoS a = nos("A", "", ""), b = nos("B", "", ""), c = nos("C", "", "");
		a.addSuivant("B");
		b.addSuivant("C");
		// Once A is shortened, only A and B are shown from A, C has no shown parent and B's shown
		// parent is A. After lengthening, all three return.
		a.raccourcitTousLesSuivants();
		assertEquals(Set.of(a, b), a.tousLesNoSSuivantsAafficher(Set.of()));
		assertFalse(a.getRaccourci() || c.getRaccourci());
		assertEquals(Set.of(), c.parentsAffichesDans(Set.of(a, b, c)));
		assertEquals(Set.of(a), b.parentsAffichesDans(Set.of(a, b, c)));
		a.rallongeTousLesSuivants();
		assertEquals(Set.of(a, b, c), a.tousLesNoSSuivantsAafficher(Set.of()));
		assertEquals(Set.of(b), c.parentsAffichesDans(Set.of(a, b, c)));
	}

	@Test
	public void position() throws Exception {
		NoS a = new NoS("A");
		a.setPos("30@40");
		assertEquals(30, a.getPosX());
		assertEquals(40, a.getPosY());
		// The element starts with an empty position, and updateNos is expected to write "5@6" into
		// it.
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("nos");
		e.setAttribute("position", "");
		a.setNode(e);
		a.setPosition("5@6");
		a.updateNos();
		assertEquals("5@6", e.getAttribute("position"));
	}

	@Test
	public void premiereAction() {
		// The leading blank line and indentation must not hide the first action. A lone
		// "afficher:" gives an empty first name.
		NoS a = nos("A", "\n demander: age nom\nafficher: age", "");
		assertEquals("demander:", a.getTypeAction());
		assertEquals("demander:", a.getTypePremiereAction());
		assertEquals("age", a.getNomPremiereAction());
		assertFalse(a.contientUneActionAfficher());
		a.setActions("afficher:");
		assertEquals("", a.getNomPremiereAction());
		assertTrue(a.contientUneActionAfficher());
		a.setActions("");
		assertEquals("", a.getTypeAction());
	}

	@Test
	public void libelleFleche() {
		// Expected labels: a single condition shows as text, a default "aller:" shows as "<par
		// défaut>", two rules to one node show as "<...>" and a 60-character condition is cut to
		// 50 plus "...". A commented-out or empty target gives "".
		NoS a = nos("A", "", "si: x > 3 alorsAller: B\naller: C"), b = nos("B", "", ""), c = nos("C", "", "");
		assertEquals("x > 3", a.getLibelleFlecheVers(b));
		assertEquals("<par défaut>", a.getLibelleFlecheVers(c));
		a.setRegles("si: x > 3 alorsAller: B\nsi: x = 0 alorsAller: B");
		assertEquals("<...>", a.getLibelleFlecheVers(b));
		a.setRegles("si: " + "x".repeat(60) + " alorsAller: B");
		assertEquals("x".repeat(50) + "...", a.getLibelleFlecheVers(b));
		a.setRegles("si: x > 3 // alorsAller: B");
		assertEquals("", a.getLibelleFlecheVers(b));
		a.setRegles("si: x > 3 alorsAller:\naller:");
		assertEquals("", a.getLibelleFlecheVers(b));
	}

	@Test
	public void faitsAttendus() {
		NoS a = nos("A", "demander: age nom // ville\nafficher: age\ndemander: pays", "");
		// Empty console output proves that describing expected facts neither prompts nor reads.
		// The "// ville" comment keeps ville out of the list.
		assertEquals("", console("", () -> {
			assertEquals(Arrays.asList("age", "nom", "pays"), a.tousLesFaitsAttendus());
			assertEquals(Map.of("demander:", Arrays.asList("age", "nom", "pays")), a.tousLesProcsEtFaitsAttendus(""));
			assertFalse(a.actionTerminale());
		}));
		a.setActions("afficher: fin");
		assertTrue(a.actionTerminale());
	}

	@Test
	public void declencheGrapheALaConsole() {
		NoS age = nos("Age", "demander: age", "si: age >= 18 alorsAller: Majeur\naller: Mineur");
		nos("Majeur", "afficher: majeur a age ans", "");
		nos("Mineur", "afficher: mineur", "");
		// With input "20", the condition 20 >= 18 leads to Majeur, which prints the fact's value.
		// With " 9 ", trimming gives 9, so Mineur runs. The prompt has no newline, so it joins the
		// printed line.
		assertEquals("age ? majeur a 20 ans\n", console("20\n", age::declencheGraphe));
		assertEquals("age ? mineur\n", console(" 9 \n", age::declencheGraphe));
	}

	@Test
	public void declencheAvecLaMemoireDeLAppelant() {
		NoS a = nos("A", "demander: x y", "aller: B");
		NoS b = nos("B", "demander: z\nafficher: x y z", "aller: C");
		NoS c = nos("C", "afficher: fin", "");
		Memoire faits = new Memoire();
		faits.put("x", "1");
		ArchiveMemoire archive = new ArchiveMemoire();
		// The target on C stops the chain before "fin" is printed. x is known, so only y and z are
		// asked. The archive holds A's copy before z and B's copy after it.
		Moteur cible = new Moteur(c, Moteur.Contexte.Lancement, Moteur.ModeExecutionProc.Execute);
		assertEquals("> y ? > z ? > 1 2 3\n", console("2\n3\n", () -> a.declencheAvec(faits, null, cible,
				Moteur.Contexte.Lancement, Moteur.ModeExecutionProc.Execute, "> ", archive)));
		assertEquals(Map.of("x", "1", "y", "2", "z", "3"), faits);
		assertEquals(Arrays.asList(Map.of("x", "1", "y", "2"), faits), archive);
	}

	@Test
	public void conditionEnNombresOuEnTexte() {
		// x vaut 10 : 9 < 10 en nombres mais "9" > "10" en texte ; "Jean" < "Paul" en texte
		String[][] cas = { { "x = 10.0", "V" }, { "x != 10", "F" }, { "x < 9", "F" }, { "x > 9", "V" },
				{ "x <= 10", "V" }, { "x >= 11", "F" }, { "nom < Paul", "V" }, { "nom = jean", "F" }, { "y = y", "V" } };
		// "x = 10.0" is true as numbers. "nom = jean" is false because text comparison is
		// case-sensitive.
		for (String[] cond : cas)
			assertEquals(cond[0], cond[1] + "\n",
					branche("si: " + cond[0] + " alorsAller: V\naller: F", "x", "10", "nom", "Jean"));
	}

	@Test
	public void premiereRegleVraieAvantLeDefaut() {
		// The first true "si:" beats an earlier default. Without a default or a true rule, nothing
		// runs. "alorsAller:" with no target has only five words and is skipped, and an empty
		// "aller:" does not replace F.
		assertEquals("V\n", branche("aller: F\nsi: x > 20 alorsAller: F\nsi: x > 5 alorsAller: V\nsi: x > 1 alorsAller: F", "x", "10"));
		assertEquals("", branche("si: x > 20 alorsAller: V", "x", "10"));
		assertEquals("F\n", branche("si: x > 5 alorsAller:\naller: F\naller:", "x", "10"));
	}
}
