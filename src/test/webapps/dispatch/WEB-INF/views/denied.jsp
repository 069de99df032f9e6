denied page
