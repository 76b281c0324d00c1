package com.talvovia.finaletools;

final class PageNumbering {
	private static final String pageInsert;
	private final Pdk fx;
	private final Version version;
	private final int size;
	private final int[] number;
	private final boolean[] numbered;
	private final int[] numberTextSize;
	private boolean firstPageEven = false;
	
	PageNumbering(Pdk fx, Version version, int pageCount) {
		this.fx = fx;
		this.size = pageCount;
		this.version = version;
		number = new int[this.size+1];
		numbered =  new boolean[this.size+1];
		numberTextSize = new int[this.size+1];
	}

	public boolean isFirstPageEven() {
		return firstPageEven;
	}

	public int getNumber(int page) {
		if (page >= 1 && page <= size)
			return number[page];
		else
			return 0;
	}

	public boolean isNumbered(int page) {
		if (page >= 1 && page <= size)
			return numbered[page];
		else
			return false;
	}

	public void initialize() {
		// Page numbers are stored as text blocks. This method tests whether
		// page numbering exists for any given page, stores the results in the
		// array 'number' and does some error checking.
		
		try {
			PageText pageText = new PageText(fx, version);
			TextBlock textBlock = new TextBlock(fx, version);
			RawText text;
			boolean[] skipped = new boolean[size+1];
			int found = 0;
			firstPageEven = false;
			
			boolean loadOK = true;
			int inci = 0;
			int inNumberTextSize = 5; 	// size of a page number expressed as text
										//  eg "12" or "150"
			
			while (loadOK) {
				loadOK = pageText.load((short) 0, (short) inci);
				if (loadOK && !pageText.isAnnotation()) {
					if (textBlock.load(pageText.getBlock())) {
						text = new RawText(fx, version, textBlock.getTextTag());
						if (text.load(textBlock.getTextID())) {
							// pre-2012 files need their encoding checked
							if(version.LT(Version.FIN_2012))
							{
								text.checkEncoding();
							}
							// search in the raw text for the page insert string.
							// if it's found, try to convert the number in the
							// text to a number using pageInsert.length as the 
							// offset of the first digit from the insert
							int insertPos = text.getText().indexOf(pageInsert);
							boolean valOK;
							int val = 0;
							int rawSize = text.toString().length();
							if (insertPos >= 0) {
								int endPos = text.getText().indexOf("", insertPos);
								try {
									val = Integer.parseInt(text.getText()
											.substring(insertPos+pageInsert.length(), endPos));
									valOK = true;
								} catch (IndexOutOfBoundsException err) {
									valOK = false;
								} catch (NumberFormatException err) {
									valOK = false;
								}
							} else
								valOK = false;
							
							if (valOK) {
								int startPage = pageText.getStartPage();
								if (startPage < 1) 
									startPage = 1;
								int endPage = pageText.getEndPage();
								if (endPage <= 0 || endPage > size)
									endPage = size;
								
								for (int i=startPage; i<=endPage; i++) {
									if (pageText.assignOK(i) && !skipped[i]) {
										if (numbered[i]) {
											boolean discard = false;
											if (numberTextSize[i] > 5 && rawSize <= 5) {
												// larger than 5 bytes is probably a text extension
												// so prefer a text block with text 5 bytes or less
												number[i] = i + val;
												numberTextSize[i] = rawSize;
											} else if (numberTextSize[i] <= 5 && rawSize > 5) {
												// keep the shorter text block already found
												discard = false;
											} else {
												// conflicting page numbers for the same page
												discard = true;
											}
											if (discard) {
												number[i] = 0;
												numbered[i] = false;
												skipped[i] = true;
												found--;
											}
										} else {
											number[i] = i + val;
											numbered[i] = true;
											numberTextSize[i] = rawSize;
											found++;
										}
									} // if (pageText.assignOK(i) && !skipped[i])
								} // for (int i=startPage; i<=endPage; i++) {
							}
							
						}
					}
				}
				
				inci++;
			} // while (loadOK) {
			if (size > 0) {
				if (size > 1) {
					// if first page is not numbered and second page is
					//  and second page number is greater than 1, set
					//  first page number one less than second page
					if (found == size-1 && numbered[1] == false &&
							number[2] > 1) {
						numbered[1] = true;
						number[1] = number[2] - 1;
					}
				}
				
				if (numbered[1]) {
					firstPageEven = (number[1]%2 == 0);
				}
			}
		} catch (Exception err) {
			throw new DoletRuntimeException(err, errorText);
		}
	}

	private static final String errorText;
	static {
		pageInsert = "".intern();
		errorText = "".intern();
	}
}
