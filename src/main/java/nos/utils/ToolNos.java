/*
 * Turns a node's action or rule text into instructions, each a list of words, after comments are
 * stripped. Moteur and MoteurAction both parse this way.
 */
package nos.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToolNos {

	/**
	 * Découpe un texte en instructions : une par ligne non vide, chacune la
	 * liste des mots de sa ligne.
	 * 
	 * @param texte
	 *            actions ou règles d'un NoS
	 * @return les instructions
	 */
	public static List<List<String>> asStructureSyntaxe(String texte) {
		List<List<String>> structure = new ArrayList<List<String>>();
		// "\R" matches any line break, including "\r\n". Blank lines are dropped, so empty text
		// gives an empty list.
		for (String ligne : texte.split("\\R"))
			if (!ligne.isBlank())
				structure.add(Arrays.asList(ligne.trim().split("\\s+")));
		return structure;
	}

	/**
	 * 
	 * @return le texte sans ses commentaires, de "//" à la fin de la ligne
	 */
	public static String retireCommentaires(String texte) {
		// Without DOTALL, ".*" stops at the line end, so only the rest of that line is removed.
		return texte.replaceAll("//.*", "");
	}
}
