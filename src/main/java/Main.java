/*
 * Loads the language file res/lang/hu.yml into a Tag.Data tree and prints each tag it iterates. It
 * then builds a Localization from that tree, prints the Localization's tags, and resolves two keys
 * through getText as a console check.
 */
import hu.welrera.utils.Localization;
import hu.welrera.utils.Tag;

import java.io.File;
import java.io.IOException;

public class Main {

	public static void main(String[] args) {
		Tag.Data tmain = null;
		try {
			tmain = Tag.Handler.load(new File("res/lang/hu.yml"));
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		Tag.ReadOnly ro = new Tag.ReadOnly(tmain);
		Tag.Data tmain2 = new Tag.Data(); tmain2.putChildren(ro.getChildren());
		
		System.out.println("Main tags:");
		for (Tag ta : tmain) {
			System.out.println("  "+ta.toLine());
		}
		
		
		Localization loc = Localization.fromTag(tmain);
		
		System.out.println("Loc tags:");
		for (Tag ta : loc.getTags()) {
			System.out.println("  "+ta.toLine());
		}
		
		System.out.println();
		System.out.println("Locale: "+loc.getText("Locale"));
		System.out.println("Tools.Spade.bsel: "+loc.getText("Tools.Spade.bsel"));
	}

}
