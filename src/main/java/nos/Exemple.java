/*
 * Builds a three-node graph in a shared Base and prints each node reachable from Age with its
 * expected facts and arrow label. It then runs the graph from Age.
 */
package nos;

import nos.obj.Base;
import nos.obj.NoS;

/**
 * Exemple : un graphe de trois NoS qui demande l'âge et suit la branche
 * choisie par les règles.
 */
public class Exemple {

	public static void main(String[] args) {
		Base base = new Base();
		NoS age = creeNos(base, "Age", "demander: age", "si: age >= 18 alorsAller: Majeur\naller: Mineur");
		creeNos(base, "Majeur", "afficher: majeur à age ans", "");
		creeNos(base, "Mineur", "afficher: mineur", "");
		age.addSuivant("Majeur");
		age.addSuivant("Mineur");
		for (NoS n : age.tousLesNoSSuivants())
			System.out.println(n.getNom() + " " + n.tousLesFaitsAttendus() + " " + age.getLibelleFlecheVers(n));
		age.declencheGraphe();
	}

	/**
	 * Création d'un NoS placé dans la base
	 */
	private static NoS creeNos(Base base, String nom, String actions, String regles) {
		NoS nos = new NoS(nom);
		nos.setActions(actions);
		nos.setRegles(regles);
		nos.setBase(base);
		// Registration is required because Moteur finds the next node by name in this map, so a
		// node that is not put here is never reached.
		base.getAssocNos().put(nom, nos);
		return nos;
	}
}
